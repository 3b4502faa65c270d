/*
 * Bridges Dart method calls to an RtcEngine and forwards the engine's callbacks back over the
 * method channel. AgoraPlugin assigns registrar and methodChannel, then createAgoraEngine builds
 * the engine with the shared handler below. Every other call goes through the nullable engine, so
 * before creation or after destroy it does nothing and yields null. Callbacks may arrive on any
 * thread and all pass through send, which posts them to the main looper before invoking Dart. One
 * data stream id is carried from createDataStream to sendStreamMessage.
 */
package com.brivarix.agora

import android.os.Handler
import android.os.Looper

import io.agora.rtc.*
import io.agora.rtc.IRtcEngineEventHandler.*
import io.flutter.plugin.common.*
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

/** Drives the Agora engine for AgoraPlugin and sends its events back. Without an engine the calls do nothing. */
object AgoraModule {
    /**
     * Both must be assigned before createAgoraEngine or any callback; reading either while unset
     * throws UninitializedPropertyAccessException.
     */
    lateinit var registrar: Registrar
    lateinit var methodChannel: MethodChannel
    var engine: RtcEngine? = null
    /**
     * Id from the latest createDataStream; sendStreamMessage always uses it, and it stays 0 until
     * a stream is created.
     */
    private var streamId = 0
    private val main = Handler(Looper.getMainLooper())

    // The engine calls back on its own threads; Dart is reached from the main thread only.
    private fun send(method: String, vararg arguments: Pair<String, Any>) {
        // The pairs become one map, so send("x", "uid" to 1) gives {uid=1}; a callback with no
        // pairs sends null rather than an empty map.
        main.post { methodChannel.invokeMethod(method, if (arguments.isEmpty()) null else mapOf(*arguments)) }
    }

    /**
     * One handler object serves every engine created, and each callback only renames its
     * parameters into send.
     */
    private val handler = with(Constant) { object : IRtcEngineEventHandler {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) =
            send(ON_JOIN_CHANNEL_SUCCESS, "channel" to channel, "uid" to uid, "elapsed" to elapsed)
        override fun onUserJoined(uid: Int, elapsed: Int) = send(ON_USER_JOINED, "uid" to uid, "elapsed" to elapsed)
        override fun onUserOffline(uid: Int, reason: Int) = send(ON_USER_OFFLINE, "uid" to uid, "reason" to reason)
        /**
         * Speaker objects are flattened to maps of uid and volume, because the method channel's
         * codec carries only plain values, lists and maps.
         */
        override fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>, totalVolume: Int) = send(ON_AUDIO_VOLUME_INDICATION,
            "speakers" to speakers.map { mapOf("uid" to it.uid, "volume" to it.volume) }, "totalVolume" to totalVolume)
        override fun onAudioQuality(uid: Int, quality: Int, delay: Int, lost: Int) =
            send(ON_AUDIO_QUALITY, "uid" to uid, "quality" to quality, "delay" to delay, "lost" to lost)
        override fun onError(err: Int) = send(ON_ERROR, "err" to err)
        override fun onWarning(warn: Int) = send(ON_WARNING, "warn" to warn)
        /**
         * Of the stats, only totalDuration is passed on.
         */
        override fun onLeaveChannel(stats: RtcStats) = send(ON_LEAVE_CHANNEL, "totalDuration" to stats.totalDuration)
        override fun onUserMuteAudio(uid: Int, muted: Boolean) = send(ON_USER_MUTEAUDIO, "uid" to uid, "muted" to muted)
        override fun onConnectionLost() = send(ON_CONNECTION_LOST)
        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) =
            send(ON_NETWORK_QUALITY, "uid" to uid, "txQuality" to txQuality, "rxQuality" to rxQuality)
        override fun onLastmileQuality(quality: Int) = send(ON_LASTMILE_QUALITY, "quality" to quality)
        override fun onAudioMixingFinished() = send(ON_AUDIO_FINISH)
    } }

    /**
     * A missing appId passes null to create.
     */
    fun createAgoraEngine(call: MethodCall) { engine = RtcEngine.create(registrar.context(), call.argument("appId"), handler) }

    fun joinChannel(call: MethodCall) = joinChannelWithToken(call)
    /**
     * Missing token, channelName or optionalInfo pass null. A missing uid throws
     * NullPointerException at the !!, and so do the other !! arguments below.
     */
    fun joinChannelWithToken(call: MethodCall) = engine?.joinChannel(
        call.argument("token"), call.argument("channelName"), call.argument("optionalInfo"), call.argument("uid")!!)
    fun leaveChannel() = engine?.leaveChannel()
    fun enableLastmileTest() = engine?.enableLastmileTest()
    fun disableLastmileTest() = engine?.disableLastmileTest()
    fun setClientRole(call: MethodCall) = engine?.setClientRole(call.argument("role")!!)
    fun enableAudioVolumeIndication(call: MethodCall) =
        engine?.enableAudioVolumeIndication(call.argument("interval")!!, call.argument("smooth")!!)
    fun enableAudio() = engine?.enableAudio()
    fun disableAudio() = engine?.disableAudio()
    fun setEnableSpeakerphone(call: MethodCall) = engine?.setEnableSpeakerphone(call.argument("enabled")!!)
    fun muteLocalAudioStream(call: MethodCall) = engine?.muteLocalAudioStream(call.argument("muted")!!)
    fun muteAllRemoteAudioStreams(call: MethodCall) = engine?.muteAllRemoteAudioStreams(call.argument("muted")!!)
    fun setDefaultAudioRouteToSpeakerphone(call: MethodCall) =
        engine?.setDefaultAudioRouteToSpeakerphone(call.argument("defaultToSpeaker")!!)
    fun muteRemoteAudioStream(call: MethodCall) = engine?.muteRemoteAudioStream(call.argument("uid")!!, call.argument("muted")!!)

    // AgoraPlugin replies to these two itself.
    fun createDataStream(call: MethodCall, result: Result) {
        // The new id is kept for sendStreamMessage; without an engine, the old id stays.
        engine?.let { streamId = it.createDataStream(call.argument("reliable")!!, call.argument("ordered")!!) }
    }
    fun sendStreamMessage(call: MethodCall, result: Result) =
        engine?.sendStreamMessage(streamId, call.argument<String>("message")!!.toByteArray())

    /**
     * The version is read statically from RtcEngine, yet null is returned while no engine exists.
     */
    fun getSdkVersion(result: Result) = result.success(engine?.let { RtcEngine.getSdkVersion() })
    /**
     * These reply with the engine's own return code, or with null when there is no engine.
     */
    fun startAudioMixing(call: MethodCall, result: Result) = result.success(engine?.startAudioMixing(
        call.argument("filePath"), call.argument("loopback")!!, call.argument("replace")!!, call.argument("cycle")!!))
    fun adjustAudioMixingVolume(call: MethodCall, result: Result) =
        result.success(engine?.adjustAudioMixingVolume(call.argument("volume")!!))
    fun getAudioMixingDuration(result: Result) = result.success(engine?.getAudioMixingDuration())
    fun getAudioMixingCurrentPosition(result: Result) = result.success(engine?.getAudioMixingCurrentPosition())
    fun pauseAudioMixing(result: Result) = result.success(engine?.pauseAudioMixing())
    fun resumeAudioMixing(result: Result) = result.success(engine?.resumeAudioMixing())
    fun stopAudioMixing(result: Result) = result.success(engine?.stopAudioMixing())

    fun destroy() {
        // The static destroy runs even if no engine was created. Clearing the field afterwards
        // turns later calls into no-ops.
        RtcEngine.destroy()
        engine = null
    }
}
