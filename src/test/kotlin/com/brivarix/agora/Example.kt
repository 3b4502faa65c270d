/*
 * Runs AgoraPlugin under Robolectric, with Host acting as both the Flutter messenger and the
 * registrar. Each Dart call becomes a direct onMethodCall, and each event sent back is recorded as
 * text. Host registers the plugin when constructed, which hands it the channel handler. calls then
 * parses text commands into argument maps, idles the main looper so posted events land, and
 * expects exactly one reply per call. Example prints a sample session. AgoraPluginTest checks the
 * replies, the calls reaching the stub engine, and events arriving on the main thread.
 */
package com.brivarix.agora

import android.os.Looper
import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo
import io.flutter.plugin.common.*
import io.flutter.plugin.common.MethodChannel.*
import io.flutter.plugin.common.PluginRegistry.Registrar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** The host's part: the Flutter engine and the Dart caller, over Robolectric's application. */
class Host : BinaryMessenger, Registrar {
    private lateinit var handler: MethodCallHandler
    /**
     * Each event is stored as "method arguments", e.g. "onUserJoined {uid=1, elapsed=2}"; callers
     * clear the list themselves.
     */
    val events = mutableListOf<String>()

    /**
     * Registration must come first, since it is what sets handler through setMessageHandler.
     */
    init { AgoraPlugin.registerWith(this) }

    override fun messenger() = this
    override fun context() = RuntimeEnvironment.getApplication()

    override fun setMessageHandler(channel: String, handler: MethodCallHandler?) {
        // Only the plugin's channel is kept; a null handler for that channel throws at the !!.
        if (channel == "brivarix.com/agora") this.handler = handler!!
    }

    override fun send(channel: String, call: MethodCall) {
        // Fails the test if an event is delivered off the main thread.
        check(Looper.myLooper() == Looper.getMainLooper())
        events += "${call.method} ${call.arguments}"
    }

    /** Calls from Dart, each "method key=value ...": the one reply to each, once the main thread has run. */
    fun calls(vararg lines: String) = lines.map { line ->
        val words = line.split(" ")
        val replies = mutableListOf<Any?>()
        handler.onMethodCall(MethodCall(words[0], words.drop(1).associate {
            // Each value is tried as an Int, then as exactly true or false, and is otherwise kept
            // as text: "uid=7" gives 7, "muted=true" gives true, "message=é" gives "é". A word
            // without "=" maps to itself as both key and value.
            it.substringBefore("=") to it.substringAfter("=").run { toIntOrNull() ?: toBooleanStrictOrNull() ?: this }
        }), object : Result {
            override fun success(result: Any?) { replies += result }
            override fun notImplemented() { replies += "notImplemented" }
        })
        // Events the engine posted run here, before the reply is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Throws unless the handler replied exactly once.
        replies.single()
    }
}

/** The example run, `mvn test -Dtest=Example`: a session, printing each reply and the events it brings. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val host = Host()
        // Each line is one call. Its reply and the events it caused are printed, then events are
        // cleared so the next line shows only its own.
        for (line in listOf("createAgoraEngine appId=example", "joinChannel channelName=lobby uid=0", "muteLocalAudioStream muted=true",
            "createDataStream reliable=true ordered=true", "sendStreamMessage message=hello", "getSdkVersion", "unknownMethod",
            "leaveChannel", "destroy")) {
            println("$line -> ${host.calls(line)[0]} ${host.events}")
            host.events.clear()
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class AgoraPluginTest {
    private val host = Host()
    private val ok = mapOf("success" to true)

    @Test
    fun unknownMethodIsNotImplemented() = assertEquals(listOf("notImplemented"), host.calls("noSuchMethod"))

    @Test
    fun engineAnswersFromCreateUntilDestroy() {
        // Expects ok for destroy with no engine, a null version before creation, ok on create, the
        // stub's version string, ok for destroy and for enableLastmileTest after it, a null
        // duration without an engine, and no events at all.
        assertEquals(listOf(ok, null, ok, "stand-in 1.0", ok, ok, null, "[]"), host.calls("destroy", "getSdkVersion",
            "createAgoraEngine appId=a", "getSdkVersion", "destroy", "enableLastmileTest", "getAudioMixingDuration") + "${host.events}")
    }

    @Test
    fun callsReachEngineAndItsAnswersReachDart() {
        // Leaving out appId passes null and still yields an engine.
        host.calls("createAgoraEngine", "setClientRole role=2", "enableLastmileTest", "disableLastmileTest", "joinChannel channelName=c uid=7")
        host.calls("leaveChannel", "joinChannelWithToken token=t channelName=d optionalInfo=i uid=8", "enableAudio", "disableAudio",
            "muteLocalAudioStream muted=true", "muteAllRemoteAudioStreams muted=false", "muteRemoteAudioStream uid=5 muted=true",
            "setEnableSpeakerphone enabled=true", "setDefaultAudioRouteToSpeakerphone defaultToSpeaker=false",
            "enableAudioVolumeIndication interval=200 smooth=3", "createDataStream reliable=true ordered=false", "sendStreamMessage message=é")
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 0), host.calls("startAudioMixing filePath=f loopback=false replace=true cycle=1",
            "adjustAudioMixingVolume volume=40", "pauseAudioMixing", "resumeAudioMixing", "getAudioMixingCurrentPosition",
            "getAudioMixingDuration", "stopAudioMixing"))
        // onLastmileQuality comes from enableLastmileTest. onLeaveChannel appears once, because
        // the stub reports leaving only after a join. sent holds "é" because stream 1 was created
        // just before.
        assertEquals("[onLastmileQuality {quality=1}, onJoinChannelSuccess {channel=c, uid=7, elapsed=0}, onLeaveChannel " +
            "{totalDuration=0}, onJoinChannelSuccess {channel=d, uid=8, elapsed=0}] [é]", "${host.events} ${AgoraModule.engine!!.sent}")
    }

    @Test
    fun engineEventsReachDartOnMainThread() {
        host.calls("createAgoraEngine")
        AgoraModule.engine!!.handler.run {
            // Callbacks fire from a second thread. join waits until all are posted, then idling
            // the main looper delivers them in their original order.
            Thread {
                onUserJoined(1, 2)
                onUserOffline(1, 3)
                onAudioVolumeIndication(arrayOf(AudioVolumeInfo(1, 4)), 5)
                onAudioQuality(1, 6, 7, 8)
                onError(9)
                onWarning(2)
                onUserMuteAudio(1, true)
                onConnectionLost()
                onNetworkQuality(1, 3, 4)
                onAudioMixingFinished()
            }.apply { start(); join() }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("[onUserJoined {uid=1, elapsed=2}, onUserOffline {uid=1, reason=3}, onAudioVolumeIndication {speakers=[{uid=1, " +
            "volume=4}], totalVolume=5}, onAudioQuality {uid=1, quality=6, delay=7, lost=8}, onError {err=9}, onWarning {warn=2}, " +
            "onUserMuteAudio {uid=1, muted=true}, onConnectionLost null, onNetworkQuality {uid=1, txQuality=3, rxQuality=4}, " +
            "onAudioFinish null]", "${host.events}")
    }
}
