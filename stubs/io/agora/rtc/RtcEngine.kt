// Stand-in for the Agora voice SDK (a device and a cloud service): called members only. It answers 0, calls back on
// joining, leaving and the network test, and keeps the messages sent on its streams.
package io.agora.rtc

import android.content.Context

interface IRtcEngineEventHandler {
    class RtcStats(val totalDuration: Int)
    class AudioVolumeInfo(val uid: Int, val volume: Int)

    fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int)
    fun onUserJoined(uid: Int, elapsed: Int)
    fun onUserOffline(uid: Int, reason: Int)
    fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>, totalVolume: Int)
    fun onAudioQuality(uid: Int, quality: Int, delay: Int, lost: Int)
    fun onError(err: Int)
    fun onWarning(warn: Int)
    fun onLeaveChannel(stats: RtcStats)
    fun onUserMuteAudio(uid: Int, muted: Boolean)
    fun onConnectionLost()
    fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int)
    fun onLastmileQuality(quality: Int)
    fun onAudioMixingFinished()
}

class RtcEngine private constructor(val handler: IRtcEngineEventHandler) {
    companion object {
        fun create(context: Context, appId: String?, handler: IRtcEngineEventHandler) = RtcEngine(handler)
        /**
         * Empty here, whereas Agora's destroy releases the engine and its resources.
         */
        fun destroy() {}
        fun getSdkVersion() = "stand-in 1.0"
    }

    val sent = mutableListOf<String>()
    private var joined = false
    private var streams = 0

    fun joinChannel(token: String?, channelName: String?, optionalInfo: String?, uid: Int) =
        0.also { joined = true; handler.onJoinChannelSuccess(channelName!!, uid, 0) }
    fun leaveChannel() = 0.also { if (joined) handler.onLeaveChannel(IRtcEngineEventHandler.RtcStats(0)); joined = false }

    // Quality 1 is excellent.
    fun enableLastmileTest() = 0.also { handler.onLastmileQuality(1) }
    fun disableLastmileTest() = 0
    fun setClientRole(role: Int) = 0
    fun enableAudioVolumeIndication(interval: Int, smooth: Int) = 0
    fun enableAudio() = 0
    fun disableAudio() = 0
    fun setEnableSpeakerphone(enabled: Boolean) = 0
    fun setDefaultAudioRouteToSpeakerphone(defaultToSpeaker: Boolean) = 0
    fun muteLocalAudioStream(muted: Boolean) = 0
    fun muteAllRemoteAudioStreams(muted: Boolean) = 0
    fun muteRemoteAudioStream(uid: Int, muted: Boolean) = 0
    fun createDataStream(reliable: Boolean, ordered: Boolean) = ++streams
    fun sendStreamMessage(streamId: Int, message: ByteArray) = if (streamId in 1..streams) 0.also { sent += message.decodeToString() } else -1
    fun startAudioMixing(filePath: String?, loopback: Boolean, replace: Boolean, cycle: Int) = 0
    fun adjustAudioMixingVolume(volume: Int) = 0
    fun getAudioMixingDuration() = 0
    fun getAudioMixingCurrentPosition() = 0
    fun pauseAudioMixing() = 0
    fun resumeAudioMixing() = 0
    fun stopAudioMixing() = 0
}
