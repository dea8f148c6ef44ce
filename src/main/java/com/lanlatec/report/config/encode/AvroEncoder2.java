/*
 * Turns a list of field-name-to-value maps into one Avro binary byte array, using a schema read as
 * text from the app's assets. The schema text is written first as an Avro string, then each map
 * becomes a generic record written back to back with no container header. A reader must therefore
 * read that string, parse it as the schema, then read records until the bytes run out. Any failure
 * is logged and yields null.
 */
package com.lanlatec.report.config.encode;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.lanlatec.report.logger.ReportLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;

public class AvroEncoder2 {

    private static final String TAG = "AvroEncoder";

    public static byte[] encode2( List<HashMap<String, Object>> records, String schemaFilePath) {
        ReportLogger.debug(TAG, "encode() called"+" "+"schemaFilePath: " + schemaFilePath);

        InputStream inputStream = null;
        try {
            if (schemaFilePath == null) {
                throw new IllegalArgumentException("请配置avro_schema.avsc文件到你的asset目录");
            }

            inputStream = Utils.getApp().getAssets().open(schemaFilePath);
            String schemaText = ConvertUtils.inputStream2String(inputStream, "UTF-8");
            Schema schema = new Schema.Parser().parse(schemaText);


            DatumWriter<GenericData.Record> datumWriter = new GenericDatumWriter<>(schema);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(outputStream, null);

            // Putting the schema text ahead of the records makes the output self-describing; a
            // reader that expects to parse the schema from the first string would break without
            // it.
            encoder.writeString(schemaText);

            // 写入数据
            for (HashMap<String, Object> record : records) {
                GenericData.Record datum = new GenericData.Record(schema);
                for (String key : record.keySet()) {
                    // Keys absent from the schema are logged and skipped rather than failing the
                    // record; schema fields missing from the map stay unset, and if the writer
                    // rejects that, the whole call returns null through the catch.
                    if (datum.getSchema().getField(key) == null) {
                        ReportLogger.error(TAG, "Not a valid schema field: " + key);
                    } else {
                        datum.put(key, record.get(key));
                    }
                }
                datumWriter.write(datum, encoder);
            }

            // 关闭流
            encoder.flush();
            outputStream.close();
            inputStream.close();

            return outputStream.toByteArray();
        } catch (Throwable throwable) {
            ReportLogger.errorWithThrowable(TAG, "", throwable);
            CloseUtils.closeIO(inputStream);
            return null;
        }
    }
}
