package com.seldelin.freegate.notifications

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.annotation.RawRes

/**
 * Loads a [MediaPlayer] for a tone: the custom sound [customUri] when set and
 * decodable, otherwise the bundled default from [fallbackRawRes].
 * Throws if not even the bundled fallback can be prepared.
 */
object TonePlayback {

    /**
     * Returns an already prepared player that the caller owns and must release.
     */
    fun prepare(
        context: Context,
        attributes: AudioAttributes,
        customUri: Uri?,
        @RawRes fallbackRawRes: Int,
        tag: String
    ): MediaPlayer {
        if (customUri != null) {
            // Each attempt gets its own player, since one whose setup threw is released here
            // rather than reused by the fallback.
            val customPlayer = MediaPlayer()
            try {
                customPlayer.setAudioAttributes(attributes)
                customPlayer.setDataSource(context, customUri)
                customPlayer.prepare()
                return customPlayer
            } catch (e: Exception) {
                Log.w(tag, "Custom sound $customUri failed (${e.message}); using bundled tone")
                customPlayer.release()
            }
        }
        // Reached when customUri is null or when any step of the custom attempt threw.
        return prepareBundled(context, attributes, fallbackRawRes)
    }

    private fun prepareBundled(context: Context, attributes: AudioAttributes, @RawRes rawRes: Int): MediaPlayer {
        val player = MediaPlayer()
        try {
            player.setAudioAttributes(attributes)
            // use closes the AssetFileDescriptor after setDataSource; the offset and length select
            // the resource's slice of the package file.
            context.resources.openRawResourceFd(rawRes).use {
                player.setDataSource(it.fileDescriptor, it.startOffset, it.length)
            }
            player.prepare()
            return player
        } catch (e: Exception) {
            // Released before rethrowing so that a failed fallback leaves no native player behind.
            player.release()
            throw e
        }
    }
}
