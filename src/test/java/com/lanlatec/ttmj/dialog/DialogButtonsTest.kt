/*
 * Opens several dialog fragments on a themed AppCompatActivity, clicks their buttons by view id,
 * and checks which listener callbacks run and whether the dialog is still attached. open shows the
 * dialog and drains the main looper so the show commits. It then asserts the dialog is on screen
 * and returns its root view. click performs the click and drains the looper, so any dismiss has
 * committed before isAdded is read. Where a button closes the dialog, the next button is tried on
 * a new instance.
 */
package com.lanlatec.ttmj.dialog

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.lanlatec.ttmj.R
import com.lanlatec.ttmj.db.model.VersionModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogButtonsTest {

    private val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.AppTheme) }.setup().get()

    private fun open(dialog: DialogFragment): View {
        dialog.show(activity.supportFragmentManager, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog!!.isShowing)
        return dialog.requireView()
    }

    private fun click(dialog: DialogFragment, root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun commonConfirmDialogCallsConfirmAndCancel() {
        val calls = ArrayList<String>()
        // With clickDismiss set to false, both buttons are clicked on the one shown instance, and
        // each listener should run once, in click order.
        val confirm = CommonConfirmDialog.newInstance("title", "ok", "cancel", clickDismiss = false)
        confirm.setConfirmListener { calls.add("confirm") }
        confirm.setCancelListener { calls.add("cancel") }
        val root = open(confirm)
        click(confirm, root, R.id.tv_confirm)
        click(confirm, root, R.id.tv_cancel)
        assertEquals(listOf("confirm", "cancel"), calls)
    }

    @Test
    fun privacyProtocolDialogAgreesOrDisagreesAndCloses() {
        val calls = ArrayList<String>()
        val listener = object : PrivacyProtocolDialog.ProtocolActionListener {
            override fun onAgree() { calls.add("agree") }
            override fun onDisagree() { calls.add("disagree") }
            override fun onLinkClick(targetUrl: String) { calls.add("link") }
        }
        // Agree and disagree each close their dialog; the link callback is not expected to run.
        val agree = PrivacyProtocolDialog().also { it.setListener(listener) }
        click(agree, open(agree), R.id.bt_agree)
        assertFalse(agree.isAdded)
        val disagree = PrivacyProtocolDialog().also { it.setListener(listener) }
        click(disagree, open(disagree), R.id.tv_disagree)
        assertFalse(disagree.isAdded)
        assertEquals(listOf("agree", "disagree"), calls)
    }

    @Test
    fun noFaceDetectDialogAsksForAnotherPicture() {
        var changed = 0
        val dialog = NoFaceDetectDialog.newInstance("no face", "change")
        dialog.setListener(object : NoFaceDetectDialog.Listener {
            override fun onChangePicture() { changed++ }
        })
        // One click on the change-picture button should call the listener once and close the
        // dialog.
        click(dialog, open(dialog), R.id.tv_change_picture)
        assertEquals(1, changed)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun shareDialogSharesToFriendsOrMoments() {
        val calls = ArrayList<String>()
        val listener = object : ShareDialog.ShareListener {
            override fun onShareFriend() { calls.add("friend") }
            override fun onSharePyq() { calls.add("moments") }
        }
        // Friend and moments each use their own instance. The close button calls neither listener
        // but must still close its dialog.
        val friend = ShareDialog.newInstance().also { it.setListener(listener) }
        click(friend, open(friend), R.id.ll_share_weixin_friend)
        val moments = ShareDialog.newInstance().also { it.setListener(listener) }
        click(moments, open(moments), R.id.ll_share_weixin_pyq)
        val closed = ShareDialog.newInstance().also { it.setListener(listener) }
        click(closed, open(closed), R.id.iv_close)
        assertEquals(listOf("friend", "moments"), calls)
        assertFalse(closed.isAdded)
    }

    @Test
    fun versionInfoDialogUpdatesOrPutsOffAndAForcedOneStaysOpen() {
        var updates = 0
        // The force flag is the seventh constructor argument; every other value is fixed. Each
        // dialog's update listener adds to the shared count.
        fun version(force: Boolean) = VersionInfoDialog.newInstance(VersionModel(1, "", "2.0", 20, "", "", force, true))
            .also { it.setListener { updates++ } }
        val later = version(false)
        // A dialog that is not forced can be put off: the later button closes it.
        click(later, open(later), R.id.tv_later)
        assertFalse(later.isAdded)
        val forced = version(true)
        val root = open(forced)
        // A forced dialog hides the later button. Update calls the listener but leaves the dialog
        // attached, and this is the test's only update, so the count is 1.
        assertEquals(View.GONE, root.findViewById<View>(R.id.tv_later).visibility)
        click(forced, root, R.id.bt_update)
        assertTrue(forced.isAdded)
        assertEquals(1, updates)
    }

    @Test
    fun coinEventDialogReportsItsImageOnlyOnceOneIsShown() {
        // The dialog gets an empty string. After it is shown and the looper is drained again, the
        // image listener must not have run.
        val dialog = CoinEventDialog.newInstance("")
        var loaded = 0
        dialog.setOnImageListener { loaded++ }
        open(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, loaded)
    }
}
