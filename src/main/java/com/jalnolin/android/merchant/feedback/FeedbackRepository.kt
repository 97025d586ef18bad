/*
 * Writes a place's feedback message to the Firebase Realtime Database as one multi-path update.
 * buildMessageUpdates reserves a new push key under feedback/messages and uses it in three paths:
 * the full message record, an entry under the place's uuid and an entry under the category.
 * sendFeedback sends that map through updateChildren and reports completion to the caller's
 * listener. The companion object keeps one shared instance.
 */
package com.jalnolin.android.merchant.feedback

import android.app.Application
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.util.AppVersionUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class FeedbackRepository(
  private val application: Application,
  private val firebaseDatabase: DatabaseReference) {

  /**************************************************************************************************
   * Firebase methods
   **************************************************************************************************/
  private fun buildMessageUpdates(place: Place, message: String): Map<String, Any> {
    // push() makes a unique key on the client; nothing is written until updateChildren is called.
    val ref: DatabaseReference = firebaseDatabase.child("/feedback/messages")
    // Push a new key of the message
    val key = ref.push()
        .key

    // The entry under the place path stores the category, and the entry under the category path
    // stores the place uuid.
    val placeValue = mapOf(Pair("category", "Leave App Feedback"))
    val categoryValue = mapOf(Pair("placeUuid", place.uuid))
    val messageValue = mapOf(Pair("category", "Leave App Feedback"),
      Pair("placeUuid", place.uuid),
      Pair("name", place.name),
      Pair("message", message),
      Pair("timestamp", TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS)),
      Pair("timezone", timestampFormat.format(Date())),
      Pair("appVersion", AppVersionUtils.getVersionLabel(application)))
    // Paths are relative to the root reference, and updateChildren applies all three as one atomic
    // write, so the indexes never point at a missing message.
    val updates = mapOf<String, Any>(
      Pair("/feedback/places/${place.uuid}/$key", placeValue),
      Pair("/feedback/categories/Leave App Feedback/$key", categoryValue),
      Pair("/feedback/messages/$key", messageValue)
    )

    return updates
  }

  fun sendFeedback(place: Place, message: String, listener: DatabaseReference.CompletionListener) {
    val updates = buildMessageUpdates(place, message)
    firebaseDatabase.updateChildren(updates, listener)
  }

  companion object {
    @Volatile private var instance: FeedbackRepository? = null

    /**
     * Returns the shared FeedbackRepository, creating it on first use
     */
    @JvmStatic @Synchronized fun getInstance(application: Application, database: FirebaseDatabase): FeedbackRepository {
      // After the first call, later arguments are ignored and the cached instance is returned.
      return instance ?: FeedbackRepository(application, database.reference).also { instance = it }
    }

    /**
     * With "z Z" the output is the zone abbreviation and then the numeric offset, such as "UTC
     * +0000", not a date.
     */
    private val timestampFormat = SimpleDateFormat("z Z", Locale.US)
  }
}
