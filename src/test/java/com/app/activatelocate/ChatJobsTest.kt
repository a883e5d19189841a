/*
 * Robolectric tests that run the chat features end to end against the backend and Firebase
 * database reached through TestHost. Users are signed up first. One user logs in and sends each
 * kind of message. Another user then logs in and finds the chat in the chat list, the
 * notifications and the message view. Two content providers and a MediaRecorder shadow supply
 * gallery files, scanning of camera output and recorded audio files. The helpers open activities
 * from the intents the screens start, lay lists out fully and read database nodes by waiting on a
 * single-value listener. After each send, a test waits for the stored message count to reach the
 * next number before going on, so messages are stored one at a time and in order.
 */
package com.app.activatelocate

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.location.Location
import android.location.LocationManager
import android.media.MediaRecorder
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.activatelocate.adapter.ChatListAdapter
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.model.sos.ResendSosOtpRequest
import com.app.activatelocate.ui.activity.ChatKotlin
import com.app.activatelocate.ui.activity.GroupChatActivity
import com.app.activatelocate.ui.activity.LandingActivity
import com.app.activatelocate.ui.activity.LoginActivity
import com.app.activatelocate.ui.activity.SaveActiveCellResponse
import com.app.activatelocate.ui.activity.VideoViewClass
import com.app.activatelocate.ui.fragment.ChatsUersListFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import java.util.Base64
import java.util.UUID

/** The device's gallery: every item's file path. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    /**
     * Returns a one-row cursor with a single "_data" column holding the URI's path, so any picked
     * gallery URI resolves to a file path.
     */
    override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(u.path)) }
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** The device's media provider, which the platform asks to scan a file:// camera output (target SDK below 30). */
class MediaStand : ContentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.parse("file://$arg")) }
    override fun onCreate() = true
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** The device's microphone: a recording leaves its file. */
@Implements(MediaRecorder::class)
class Mic : ShadowMediaRecorder() {
    /**
     * Writes two bytes to the recorder's output path after stopping, so the recorded file exists
     * and is not empty.
     */
    @Implementation
    override fun stop() = super.stop().also { File(outputPath).writeBytes(byteArrayOf(35, 33)) }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LondonGeocoder::class, Mic::class])
class ChatJobsTest {
    /**
     * A getter, so the current application is fetched on every use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A user signed up on the backend (as on another phone); returns the id. */
    private fun signUp(number: String, name: String) =
        TestHost.api(112, ResendSosOtpRequest(TestHost.register("+1$number", name))).getAsJsonObject("responseData").getAsJsonObject("profile")["_id"].asString

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> start(i: Intent): T {
        // Binds the location service before any activity is built, because the screens started
        // here expect it.
        TestHost.bindLocationService()
        // Loads the activity class named in the intent's component and runs setup() on it, which
        // takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()
    }

    private fun <T : Activity> next(from: Activity): T {
        var i: Intent? = null
        // Polls until the given activity has started another one. Reading nextStartedActivity
        // consumes that intent, so each started activity is seen only once.
        TestHost.waitFor { i = shadowOf(from).nextStartedActivity; i != null }
        return start(i!!)
    }

    /** Logs in, opens the map and feeds the device's position. */
    private fun logIn(number: String) = TestHost.map(number).also { TestHost.feed(51.5, -0.12); TestHost.waitFor { Preferences.getData("current_lat", "") == "51.5" } }

    /** Taps a paid feature, accepts the plan dialog and pays on the plan screen; returns the map it goes back to. */
    private fun buyPlan(map: Activity, gate: Int): LandingActivity {
        // Tapping the gate is expected to show a plan dialog. Its positive button leads to the
        // plan screen that TestHost.buy pays on.
        map.findViewById<View>(gate).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return TestHost.buy(map) as LandingActivity
    }

    /** The rows of a list, all laid out. */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).let { r ->
        r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY))
        // The exact 50000-pixel height lets the RecyclerView bind every row, not just the rows one
        // screen would show.
        r.layout(0, 0, 1000, 50000)
        (0 until r.childCount).map { r.getChildAt(it) }
    }

    private fun node(path: String): Map<*, *>? {
        var v: Any? = null
        var got = false
        // Does a one-time read of the path. When the path does not exist, the snapshot value is
        // null, so null is returned.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { v = s.value; got = true }
            override fun onCancelled(e: DatabaseError) {}
        })
        // Blocks until onDataChange has run. onCancelled does not set the flag.
        TestHost.waitFor { got }
        return v as Map<*, *>?
    }

    /**
     * Decoded once from the inline Base64 text. Reused as the content of every gallery item and of
     * the camera output file.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")

    /** A file in the device's media store. */
    private fun media(kind: String): Uri {
        // Registers the Gallery provider under the "gallery" authority before any URI on it is
        // used.
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        // The random UUID gives every call a distinct URI, so repeated picks of the same kind
        // never collide.
        val u = Uri.parse("content://gallery/$kind/${UUID.randomUUID()}")
        // Makes the content resolver return these bytes whenever the app opens this URI.
        shadowOf(app.contentResolver).registerInputStreamSupplier(u) { ByteArrayInputStream(png) }
        return u
    }

    /** Runs the screen the chat started for a result, as the user does in [use], and hands its result back. */
    private fun returnFrom(chat: Activity, use: (Activity) -> Unit = {}) {
        // Takes the intent the chat started for a result. This throws if the chat has started
        // none.
        val r = shadowOf(chat).nextStartedActivityForResult
        val a = start<Activity>(r.intent)
        use(a)
        // Delivers the opened screen's result code and intent to the chat, as Android would after
        // that screen finishes.
        shadowOf(chat).receiveResult(r.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
    }

    /**
     * Tapping the paperclip shows the attachment dialog, and the option id picks one of its
     * entries.
     */
    private fun attach(chat: Activity, option: Int, picked: Uri? = null) {
        chat.findViewById<View>(R.id.img_paperclip).performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(option).performClick()
        // Delivers a picked URI straight to the chat with RESULT_OK. Without a picked URI, the
        // started screen is left for returnFrom to run.
        if (picked != null) shadowOf(chat).nextStartedActivityForResult.let { shadowOf(chat).receiveResult(it.intent, Activity.RESULT_OK, Intent().setData(picked)) }
    }

    /**
     * Presses the record button, moves the clock by the given milliseconds, then releases the
     * button. The press time is what decides how the recording is handled.
     */
    private fun holdRecord(chat: Activity, ms: Long) {
        val b = chat.findViewById<View>(R.id.record_button)
        b.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(ms))
        b.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** Scrolls to and taps play on each audio row [at] of the chat's list, of which only the last one's [audio] loads (one second long), and lets it play half a second; returns that row. */
    private fun play(chat: Activity, at: IntRange, button: Int, bar: Int, audio: Any?): View {
        // Registers only the given audio's source, with a 1000 ms duration, so only that source
        // can load in the media player shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio as String), ShadowMediaPlayer.MediaInfo(1000, 0))
        val list = chat.findViewById<RecyclerView>(R.id.messge_recycler_view)
        // Scrolls to each position and waits for its view holder before tapping play. The view of
        // the last position is kept.
        val row = at.map { p -> list.scrollToPosition(p); TestHost.waitFor { list.findViewHolderForAdapterPosition(p) != null }; list.findViewHolderForAdapterPosition(p)!!.itemView.also { it.findViewById<View>(button).performClick() } }.last()
        ShadowSystemClock.advanceBy(Duration.ofMillis(500))
        // Advances the clock by 500 ms, then waits until the kept row's seek bar has moved past
        // zero.
        return row.also { TestHost.waitFor { it.findViewById<SeekBar>(bar).progress > 0 } }
    }

    /**
     * Runs backend call 115 with the current session token and returns
     * responseData.notificationList.
     */
    private fun alerts() = TestHost.api(115, ResendSosOtpRequest(Preferences.getData("SESSION_TOKEN", ""))).getAsJsonObject("responseData").getAsJsonArray("notificationList")

    @Test
    fun oneToOneChatArrivesInTheOtherUsersListAndView() {
        // Only the sender logs in, but the sender and the recipient both need backend ids.
        val bob = signUp("5550301", "Bob")
        val ann = signUp("5550302", "Ann")
        logIn("5550302")
        // Sets the other user's name in preferences before the chat screen is built.
        Preferences.saveData("other_user_name", "Bob")
        val screen = Robolectric.buildActivity(ChatKotlin::class.java, Intent(app, ChatKotlin::class.java).putExtra("message_reply_id", bob).putExtra("from", "LandingPage")).setup()
        val chat = screen.get()
        // Waits until the FriendChat node for this pair, keyed as recipient id then sender id,
        // holds n messages.
        val sent = { n: Int -> TestHost.waitFor { node("FriendChat/${bob}_$ann")?.size == n } }
        // Tapping send with the box still empty. The later check that only one message exists
        // shows this tap stored nothing.
        chat.findViewById<View>(R.id.send).performClick()
        chat.findViewById<EditText>(R.id.messageArea).setText("Hello Bob")
        chat.findViewById<View>(R.id.send).performClick()
        sent(1)
        // The location option starts a screen whose "share live location" tap returns the position
        // fed at login.
        attach(chat, R.id.img_location)
        returnFrom(chat) { it.findViewById<View>(R.id.tv_share_livelocation).performClick() }
        sent(2)
        attach(chat, R.id.img_Suspisous)
        returnFrom(chat) { s -> TestHost.waitFor { rows(s, R.id.place_recycler).isNotEmpty() }; rows(s, R.id.place_recycler)[0].performClick() }
        sent(3)
        attach(chat, R.id.img_Gallery, media("images"))
        returnFrom(chat)
        sent(4)
        Robolectric.setupContentProvider(MediaStand::class.java, "media")
        chat.findViewById<View>(R.id.img_camera).performClick()
        // The condition is always true, so this only lets pending work run once before the dialog
        // is checked.
        TestHost.waitFor { true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_gallery).isShown)
        val shot = shadowOf(chat).nextStartedActivityForResult
        // Creates the parent folders and writes the image bytes at the EXTRA_OUTPUT path, as a
        // camera app would, before reporting success.
        File(shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).apply { parentFile!!.mkdirs() }.writeBytes(png)
        shadowOf(chat).receiveResult(shot.intent, Activity.RESULT_OK, Intent())
        returnFrom(chat)
        sent(5)
        attach(chat, R.id.img_audio, media("audio"))
        sent(6)
        holdRecord(chat, 400)
        // A 400 ms hold is below one second. It shows this toast and leaves the recorder released.
        assertEquals("OnLessThanSecond", ShadowToast.getTextOfLatestToast())
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(chat.myRecorder).state)
        // A 1500 ms hold creates a file through the Mic shadow and asks for confirmation before
        // sending.
        holdRecord(chat, 1500)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        sent(7)
        attach(chat, R.id.img_video, media("video"))
        sent(8)
        // Sorts by the timestamp as text. This matches time order only while every timestamp has
        // the same number of digits.
        val msgs = node("FriendChat/${bob}_$ann")!!.values.map { it as Map<*, *> }.sortedBy { it["timestamp"].toString() }
        // Expected type of each message in send order: text, location, incident, gallery image,
        // camera image, picked audio, recorded audio, video.
        assertEquals(listOf("1", "4", "6", "2", "2", "5", "5", "3"), msgs.map { it["type"] })
        assertEquals("51.5,-0.12", msgs[1]["location"])
        assertEquals("Theft", msgs[2]["message"])
        // The summary entry under Chat/recipient/sender shows the last message kind, so the video
        // leaves "Video" there.
        TestHost.waitFor { node("Chat/$bob/$ann")?.get("last_message") == "Video" }
        // This URI has no registered provider or stream, so the upload cannot read it. Only the
        // progress dialog closing is checked.
        attach(chat, R.id.img_video, Uri.parse("content://nowhere/video/gone"))
        TestHost.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        screen.recreate() // Ann's phone turns while her picture sheet is still up: Android makes the sheet anew
        screen.pause().stop().destroy()

        // Now the recipient logs in, and the chat feature is paid for through its own gate.
        val map = buyPlan(logIn("5550301"), R.id.ll_chat)
        // Notifications prefix each message with the sender's name and a colon.
        assertTrue(alerts().any { it.asJsonObject.getAsJsonObject("data")["message"].asString == "Ann: Hello Bob" })
        map.sendBroadcast(Intent("com.update.chat_count").setPackage(app.packageName))
        // After the count-update broadcast, the chat badge must be visible and read "1".
        TestHost.waitFor { map.findViewById<TextView>(R.id.txt_chat_count).let { it.isShown && it.text == "1" } }
        map.findViewById<View>(R.id.ll_chat).performClick()
        val list = next<ChatsUersListFragment>(map)
        TestHost.waitFor { rows(list, R.id.place_recycler).isNotEmpty() }
        assertEquals(listOf("Ann", "Video"), TestHost.texts(rows(list, R.id.place_recycler)[0]).take(2))
        FirebaseDatabase.getInstance().getReference("Chat/$bob/$ann/last_message").setValue("Are you there?")
        // Changing last_message directly in the database must update the open list row without a
        // reload.
        TestHost.waitFor { TestHost.texts(rows(list, R.id.place_recycler)[0]).contains("Are you there?") }
        rows(list, R.id.place_recycler)[0].findViewById<View>(R.id.msg_row).performClick()
        val view = next<ChatKotlin>(list)
        // All eight messages sent earlier appear in the recipient's view.
        TestHost.waitFor { rows(view, R.id.messge_recycler_view).size == 8 }
        // Adapter positions 5 and 6 are the two audio messages. Only the recorded one, msgs[6],
        // has a loaded source.
        val clip = play(view, 5..6, R.id.ivPlayPause1, R.id.sbProgress1, msgs[6]["audio"])
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // After the full 1000 ms clip has played, the seek bar is expected to return to zero.
        TestHost.waitFor { clip.findViewById<SeekBar>(R.id.sbProgress1).progress == 0 }
        rows(view, R.id.messge_recycler_view).last().findViewById<View>(R.id.video_chat_left).performClick()
        // The last row is the incoming video. Tapping it must start VideoViewClass.
        assertEquals(VideoViewClass::class.java.name, shadowOf(view).nextStartedActivity.component!!.className)
        view.findViewById<View>(R.id.img_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestHost.waitFor { rows(view, R.id.messge_recycler_view).isEmpty() }
        // Confirming delete must remove the whole FriendChat node for the pair, not just the shown
        // rows.
        assertEquals(null, node("FriendChat/${bob}_$ann"))
        // The sender's earlier screen kept its own adapter, so deleting in this view does not
        // change it.
        assertEquals(8, chat.findViewById<RecyclerView>(R.id.messge_recycler_view).adapter!!.itemCount)
        listOf("a", "b").forEachIndexed { i, dir ->
            val clip = Uri.parse("content://gallery/$dir/clip").also { shadowOf(app.contentResolver).registerInputStreamSupplier(it) { ByteArrayInputStream(dir.toByteArray()) } }
            attach(view, R.id.img_audio, clip)
            // Waits for each upload before starting the next, so the two sends do not overlap.
            TestHost.waitFor { node("FriendChat/${bob}_$ann")?.size == i + 1 }
        }
        // Reading each stored audio URI back must give both contents. Each upload must therefore
        // have written a file of its own rather than reusing one.
        assertEquals(setOf("a", "b"), node("FriendChat/${bob}_$ann")!!.values.map { File(Uri.parse((it as Map<*, *>)["audio"] as String).path!!).readText() }.toSet())
    }

    @Test
    fun groupChatNoticesTheMembersAndListsTheGroup() {
        val dan = signUp("5550311", "Dan")
        signUp("5550312", "Cara")
        // Chat is bought before the group exists, because the group list is checked from this map
        // later.
        val map = buyPlan(logIn("5550312"), R.id.ll_chat)
        val members = JsonArray().apply { add(dan) }
        // Backend call 241 creates the group with the current session token, a name and a member
        // array holding only the other user's id.
        val group = TestHost.api(241, JsonObject().apply { addProperty("sessionToken", Preferences.getData("SESSION_TOKEN", "")); addProperty("groupName", "Hikers"); add("members", members) })
            .getAsJsonObject("responseData")["_id"].asString
        val screen = Robolectric.buildActivity(GroupChatActivity::class.java, Intent(app, GroupChatActivity::class.java).putExtra("GroupId", group).putExtra("GroupName", "Hikers").putExtra("from", "LandingPage")).setup()
        val chat = screen.get()
        // Group messages are stored under GroupMessage/<group id>, and n counts its children.
        val sent = { n: Int -> TestHost.waitFor { node("GroupMessage/$group")?.size == n } }
        chat.findViewById<View>(R.id.send).performClick()
        chat.findViewById<EditText>(R.id.messageArea).setText("Hi all")
        chat.findViewById<View>(R.id.send).performClick()
        sent(1)
        attach(chat, R.id.img_Gallery, media("images"))
        returnFrom(chat)
        sent(2)
        attach(chat, R.id.img_audio, media("audio"))
        sent(3)
        holdRecord(chat, 1500)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        sent(4)
        attach(chat, R.id.img_video, media("video"))
        sent(5)
        attach(chat, R.id.img_location)
        returnFrom(chat) { it.findViewById<View>(R.id.tv_share_livelocation).performClick() }
        sent(6)
        val msgs = node("GroupMessage/$group")!!.values.map { it as Map<*, *> }.sortedBy { it["timestamp"].toString() }
        // Expected order: text, image, picked audio, recorded audio, video, location.
        assertEquals(listOf("1", "2", "5", "5", "3", "4"), msgs.map { it["type"] })
        // The video message carries a single space in its audio field.
        assertEquals(listOf("Hi all", " ", "51.5,-0.12"), listOf(msgs[0]["message"], msgs[4]["audio"], msgs[5]["location"]))
        TestHost.waitFor { rows(chat, R.id.messge_recycler_view).size == 6 }
        attach(chat, R.id.img_video, Uri.parse("content://nowhere/video/gone"))
        // For groups, the unreadable video shows a toast whose text contains "Exception".
        TestHost.waitFor { ShadowToast.getTextOfLatestToast().contains("Exception") }
        val rec = chat.findViewById<View>(R.id.record_button)
        rec.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The recorder is read by reflection, because this activity's myRecorder is not accessed
        // directly here as it is in ChatKotlin.
        val mic = GroupChatActivity::class.java.getDeclaredField("myRecorder").apply { isAccessible = true }.get(chat) as MediaRecorder
        // Cancelling the touch instead of lifting the finger must also release the recorder.
        rec.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0f, 0f, 0))
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).state)
        // Positions 2 and 3 are the two audio messages. The final tap on the playing row's button
        // pauses it.
        play(chat, 2..3, R.id.ivPlayPause, R.id.sbProgress, msgs[3]["audio"]).findViewById<View>(R.id.ivPlayPause).performClick()
        chat.findViewById<View>(R.id.img_back).performClick()
        assertTrue(chat.isFinishing)
        screen.pause().stop().destroy()
        // After the screen closes, the user's summary node for the group is expected to have
        // chat_type "Group".
        TestHost.waitFor { node("Chat/${Preferences.getData("_ID", "")}/$group")?.get("chat_type") == "Group" }
        // A fresh screen built from the same intent must load all six stored messages. It is
        // destroyed right after.
        Robolectric.buildActivity(GroupChatActivity::class.java, chat.intent).setup().also { s -> TestHost.waitFor { s.get().messageList.size == 6 } }.pause().stop().destroy()
        FirebaseDatabase.getInstance().getReference("GroupMessage/$group").push().setValue(mapOf("type" to "1", "message" to "Late"))
        sent(7)
        // The first screen was destroyed before the late message was pushed, so its list stays at
        // six while the database holds seven.
        assertEquals(6, chat.messageList.size)

        map.findViewById<View>(R.id.ll_chat).performClick()
        val list = next<ChatsUersListFragment>(map)
        TestHost.waitFor { rows(list, R.id.place_recycler).isNotEmpty() }
        assertEquals(listOf("Hikers", "Location"), TestHost.texts(rows(list, R.id.place_recycler)[0]).take(2))
        rows(list, R.id.place_recycler)[0].findViewById<View>(R.id.msg_row).performClick()
        assertEquals(group, shadowOf(list).nextStartedActivity.getStringExtra("GroupId"))
        // Backend call 101 logs in as the member. Its session token replaces the stored one, so
        // alerts() reads the member's notifications.
        val login = TestHost.api(101, com.app.activatelocate.model.login.LogInRequestObject("+15550311", "secret1", "", "", "1", "", ""))
        Preferences.saveData("SESSION_TOKEN", login.getAsJsonObject("responseData")["sessionToken"].asString)
        assertTrue(alerts().any { it.asJsonObject.getAsJsonObject("data")["message"].asString == "Cara: Hi all" })
    }

    @Test
    fun activeResponseCellGetsTheCommentWithTheAddressAndTheMessage() {
        signUp("5550321", "Eve")
        // Pays twice through the same gate. The second purchase starts from the map that the first
        // returned.
        val map = buyPlan(buyPlan(logIn("5550321"), R.id.image_active_responseell), R.id.image_active_responseell)
        map.findViewById<View>(R.id.image_active_responseell).performClick()
        val options = next<Activity>(map)
        TestHost.waitFor { rows(options, R.id.place_recycler).isNotEmpty() }
        assertEquals("INCIDENT OPTIONS", options.findViewById<TextView>(R.id.tv_title).text)
        rows(options, R.id.place_recycler)[0].performClick()
        val cell = next<SaveActiveCellResponse>(options)
        assertEquals("Theft", cell.findViewById<TextView>(R.id.tv_topic).text)
        cell.findViewById<View>(R.id.img_call).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnSend).performClick()
        // Sending an empty comment only shows this toast.
        assertEquals("Comment not be empty.", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etComment).setText("Two men at the gate")
        dialog.findViewById<View>(R.id.btnSend).performClick()
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == " The location has been sent to the panel, we will connect with you soon " }
        val incident = TestHost.api(257, ResendSosOtpRequest(Preferences.getData("SESSION_TOKEN", ""))).getAsJsonObject("responseData").getAsJsonArray("incidents")
            .map { it.asJsonObject }.single { it["incidentDetails"].asString == "Two men at the gate" }
        // The incident stores its type, the address the geocoder gives for the fed position, and
        // the fed latitude as text.
        assertEquals(listOf("Theft", "London, England, United Kingdom, SW1A 1AA", "51.5"), listOf(incident["type"].asString, incident["locationName"].asString, incident["lattitude"].asString))
        cell.findViewById<View>(R.id.img_chat).performClick()
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == " The message has been sent to the panel, we will connect with you soon " }

        val admin = signUp("5550322", "Ada")
        // The property is set only around the login and cleared in finally, so it cannot leak into
        // later steps or tests.
        System.setProperty("activatelocate.admin", "+15550322")
        try { logIn("5550321") } finally { System.clearProperty("activatelocate.admin") }
        // Reopens the cell screen with its original intent so that it reads the new login state.
        val again = start<SaveActiveCellResponse>(cell.intent)
        again.findViewById<View>(R.id.img_chat).performClick()
        val chat = next<ChatKotlin>(again)
        assertEquals(listOf(admin, "Ada"), listOf(chat.intent.getStringExtra("message_reply_id"), chat.findViewById<TextView>(R.id.tv_title).text))
        // With the admin as the other party, the chat hides attachment, camera and recording.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(R.id.img_paperclip, R.id.img_camera, R.id.record_button).map { chat.findViewById<View>(it).visibility })
    }

    @Test
    fun chatListCutsLongMessagesAndBadgesOnlyTheOthersUnreadCount() {
        // Sets up the host directly, without signup or login, and seeds the chat summaries by
        // hand.
        TestHost.setUp()
        Preferences.saveData("_ID", "me-1")
        val chats = FirebaseDatabase.getInstance().getReference("Chat/me-1")
        // Three entries whose created_date values are 3, 2 and 1. The third entry's id is the
        // user's own id.
        for ((to, count, msg, time) in listOf(listOf("gil", "2", "A message longer than twenty", "3"), listOf("hal", "0", "Hi", "2"), listOf("me-1", "5", "Mine", "1")))
            chats.child(to).setValue(mapOf("reciver_id" to to, "message_count" to count, "last_message" to msg, "reciever_name" to to.uppercase(), "chat_type" to "Single", "created_date" to time, "reciever_image" to ""))
        val list = Robolectric.buildActivity(ChatsUersListFragment::class.java).setup().get()
        TestHost.waitFor { rows(list, R.id.place_recycler).size == 3 }
        // Expected list in newest-first order. The 28-character message is cut to its first 20
        // characters. Of the two rows with a non-zero count, only the other user's row shows a
        // badge. The third text of each row is skipped.
        assertEquals(listOf(listOf("GIL", "A message longer tha", "2"), listOf("HAL", "Hi"), listOf("ME-1", "Mine")),
            rows(list, R.id.place_recycler).map { TestHost.texts(it).let { t -> t.take(2) + t.drop(3) } })
        (list.findViewById<RecyclerView>(R.id.place_recycler).adapter as ChatListAdapter).removeAt(0)
        rows(list, R.id.place_recycler).single { TestHost.texts(it).contains("ME-1") }.findViewById<View>(R.id.msg_row).performClick()
        assertEquals("me-1", shadowOf(list).nextStartedActivity.getStringExtra("message_reply_id"))
    }
}
