/*
 * Reads long text aloud with Android TextToSpeech. The text is cut at spaces into pieces of at
 * most 500 characters, which are spoken one after another. startService raises the music volume
 * and creates the engine, and the engine's init callback installs the progress listener. speech
 * then fills listWait and speaks its head, and each onDone removes the head and speaks the next
 * piece until the list is empty. The delegate hears started after initialisation, done when the
 * list empties, error on a failed utterance and finalized when stopService shuts the engine down.
 */
package com.maven.mavenflip.util

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log

import java.util.Locale

class SpeechUtil(delegate: SpeechDelegate) {
    
    var delegate: SpeechDelegate = delegate
    /**
     * Maximum number of characters in one spoken piece.
     */
    private val limitSize = 500
    private var mTTS: TextToSpeech? = null
    
    /**
     * Pending pieces. Index 0 is the piece being spoken, and onDone removes it.
     */
    var listWait: ArrayList<String>? = null
    /**
     * True from an utterance's start until the list empties, an error occurs or stopService runs.
     */
    var playing: Boolean = false
    private var utteranceSeq = 0
    
    fun startService(context: Context) {
        // Sets the music stream to its maximum volume before any speech.
        val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_PLAY_SOUND or AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
        }
        // The progress listener is installed only inside this init callback, so speech should wait
        // for delegate.started.
        mTTS = TextToSpeech(context,
            TextToSpeech.OnInitListener { status ->
                mTTS?.setLanguage(Locale("pt", "BR"))
                
                if (Build.VERSION.SDK_INT >= 21) {
                    Log.d("Debug", "LOCALE->" + mTTS!!.voice?.locale)
                }
                
                mTTS?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String) {
                        playing = true
                        println("SpeechUtil:: On Start")
                    }
                    
                    override fun onDone(utteranceId: String) {
                        synchronized(this@SpeechUtil) {
                            if (utteranceId != utteranceSeq.toString()) return
                            val speech = listWait
                            if (speech != null) {
                                // Drops the piece that just finished, so the next one becomes index 0.
                                speech.removeAt(0)
                                if (speech.size > 0) {
                                    println("SpeechUtil - maven:: BYPASS ")
                                    // Each piece is spoken with QUEUE_FLUSH, so chaining here, rather
                                    // than queueing every piece at once, keeps the pieces in order.
                                    speechMessage(speech[0])
                                }else{
                                    playing = false
                                    delegate.done()
                                    println("SpeechUtil - maven:: On Done STOP")
                                }
                            }
                        }
                    }
                    
                    override fun onError(utteranceId: String) {
                        println("SpeechUtil:: On Error")
                        delegate.error()
                        playing = false
                    }
                })
                
                // started is reported only when initialisation did not fail; on ERROR the delegate
                // hears nothing from this callback.
                if (status != TextToSpeech.ERROR) {
                    mTTS?.setLanguage(Locale("PT-BR"))
                    delegate.started()
                }
                
            }
        )
    }
    
    /**
     * Replaces any pending pieces with those of message and starts speaking the first one.
     */
    fun speech(message: String) {
        splitMessage(message)
    }
    
    /**
     * An empty message adds no pieces, so the else branch calls stopService and the engine shuts
     * down.
     */
    @Synchronized
    private fun splitMessage(message: String){
        listWait = ArrayList()
        
        var start = 0
        while (start < message.length) {
            // Worked example for 1200 characters: end 500 is pulled back to a space at, say, 497,
            // giving piece [0,497) and start 498. Next, 998 is pulled back to, say, 990, giving
            // [498,990) and start 991. Then 1200 equals the length, giving [991,1200), and the
            // loop ends.
            var end = minOf(start + limitSize, message.length)
            end = getIndex(end, message)
            if (end <= start) {
                end = minOf(start + limitSize, message.length)
            }
            val substring = message.substring(start, end)
            listWait?.add(substring)
            
            // Skips the space the cut landed on, so no piece starts with that separator.
            start = if (end < message.length && message[end] == ' ') end + 1 else end
        }
        
        listWait?.let {
            if (it.isNotEmpty()) {
                speechMessage(it[0])
            }else{
                stopService()
            }
        } ?: run {
            stopService()
        }
    }
    
    /**
     * Returns an exclusive end index. It is the message length unchanged, or tryIndex itself when
     * that position holds a space, or else the nearest space to its left. For "ab cd" with
     * tryIndex 4, position steps back to 2, so the piece ends just before the space.
     */
    private fun getIndex(tryIndex:Int, message:String): Int {
        //Avoid Last Position
        if (tryIndex == message.length) {
            return tryIndex
        }
        
        //Word Separator Search
        var position = tryIndex
        if (message.substring(position, position + 1) == " ") {
            return position
        }
        do {
            position -= 1
            val word = message.substring(position, position + 1)
        } while (word != " " && position > 0)
        return position
    }
    
    /**
     * Speaks one piece at full engine volume. QUEUE_FLUSH drops anything the engine still had
     * queued. API 21 and later take a Bundle and an utterance id, while older versions take a
     * HashMap.
     */
    internal fun speechMessage(message: String) {
        println("SpeechUtil:: speech = $message")
        val id = synchronized(this) { (++utteranceSeq).toString() }
        if (Build.VERSION.SDK_INT >= 21) {
            val bundle = Bundle()
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)
            mTTS?.speak(message, TextToSpeech.QUEUE_FLUSH, bundle, id)
        } else {
            val h = HashMap<String, String>()
            h.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1.0")
            h.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id)
            mTTS?.speak(message, TextToSpeech.QUEUE_FLUSH, h)
        }
    }
    
    /**
     * Shuts the engine down, so startService must run again before any further speech.
     */
    fun stopService() {
        Log.d("maven", "stopservice")
        playing = false
        mTTS?.stop();
        mTTS?.shutdown();
        delegate.finalized()
    }
}
