/*
 * Wraps the default MMKV instance in typed, string-keyed put and get calls. Writes skip null
 * values and unsupported types. Reads fall back to the caller's default when the instance is null
 * or decoding yields null, so every getter except getParcelable returns non-null.
 */
package com.lanlatec.app.util

import android.os.Parcelable
import com.tencent.mmkv.MMKV

object MmkvStore {


  /**
   * Held nullable, so every call uses a safe call and quietly does nothing when no instance is
   * available.
   */
  private var mmkv:MMKV? = MMKV.defaultMMKV()

   /**
    * A null parcelable is dropped, leaving any value already stored under the key untouched.
    */
   fun <T : Parcelable> putParcelable(key: String, parcelable:T ?){
    parcelable.let {
      if (parcelable != null) {
        mmkv?.encode(key,parcelable)
      }
    }
  }
  /**
   * Picks the encode overload by runtime type: put("n", 3) stores an Int, while a Short or a List
   * matches no branch and nothing is written.
   */
  fun put(key :String ,value:Any?){
    when (value) {
      is String -> mmkv?.encode(key,value)
      is Int -> mmkv?.encode(key,value)
      is Double -> mmkv?.encode(key,value)
      is Float -> mmkv?.encode(key,value)
      is Long -> mmkv?.encode(key,value)
      is Boolean -> mmkv?.encode(key,value)
      is ByteArray -> mmkv?.encode(key,value)
      // unsupported types and null are ignored
      else -> {}
    }
  }
  fun putStringSet(key:String,value:Set<String>?){
    value.let {
      if (value != null) {
        mmkv?.encode(key,value)
      }
    }
  }
  fun remove(key:String){
    mmkv?.removeValueForKey(key)
  }

  fun clear(){
    mmkv?.clearAll()
  }

  /**
   * JvmOverloads lets Java callers omit the default argument, as in each getter below.
   */
  @JvmOverloads
  fun getBoolean(key:String,defaultValue:Boolean = false):Boolean{
    return mmkv?.decodeBool(key,defaultValue) ?: defaultValue
  }

  @JvmOverloads
  fun getBytes(key:String,defaultValue:ByteArray = byteArrayOf()):ByteArray{
    // decodeBytes takes no default, so a missing key reaches defaultValue only through the elvis.
    return mmkv?.decodeBytes(key) ?: defaultValue
  }

  @JvmOverloads
  fun getDouble(key:String,defaultValue:Double = 0.0):Double{
    return mmkv?.decodeDouble(key,defaultValue) ?: defaultValue
  }

  @JvmOverloads
  fun getFloat(key:String,defaultValue:Float = 0f):Float{
    return mmkv?.decodeFloat(key,defaultValue) ?: defaultValue
  }

  @JvmOverloads
  fun getInt(key:String,defaultValue:Int = 0):Int{
    return mmkv?.decodeInt(key,defaultValue) ?: defaultValue
  }

  @JvmOverloads
  fun getLong(key:String,defaultValue:Long = 0L):Long{
    return mmkv?.decodeLong(key,defaultValue) ?: defaultValue
  }

  /**
   * There is no default here, so a missing key or a null instance gives null.
   */
  fun <T: Parcelable >getParcelable(key:String,clazz:Class<T>):T?{
    return mmkv?.decodeParcelable(key,clazz)

  }

  @JvmOverloads
  fun getString(key:String,defaultValue:String = ""):String{
    return mmkv?.decodeString(key,defaultValue) ?: defaultValue
  }

  @JvmOverloads
  fun getStringSet(key:String,defaultValue:Set<String> = emptySet()):Set<String>{
    return mmkv?.decodeStringSet(key,defaultValue) ?: defaultValue
  }








}
