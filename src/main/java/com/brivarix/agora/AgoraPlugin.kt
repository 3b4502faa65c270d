/*
 * Bridges a Flutter method channel named "brivarix.com/agora" to the AgoraModule singleton.
 * registerWith builds the channel, stores the registrar and channel in AgoraModule, and installs
 * an AgoraPlugin as the handler. From then on, every incoming call goes through onMethodCall,
 * which matches the method name against a Constant string and forwards to the matching AgoraModule
 * function. Most branches answer {"success": true} themselves after the forward returns, while the
 * SDK-version and audio-mixing branches hand the Result to AgoraModule and send nothing here.
 * Unknown names are logged and answered as not implemented.
 */
package com.brivarix.agora

import android.util.Log

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

/**
 * The registrar and channel are kept as properties, but onMethodCall reads neither; it reaches
 * shared state only through AgoraModule's static members.
 */
class AgoraPlugin(private val registrar: Registrar, private val channel: MethodChannel) : MethodCallHandler {

    companion object {
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "brivarix.com/agora")
            // These fields are set before setMethodCallHandler, so AgoraModule already holds this
            // registrar and channel when the first Dart call arrives; calling registerWith again
            // overwrites both with the newest pair.
            AgoraModule.registrar = registrar
            AgoraModule.methodChannel = channel
            channel.setMethodCallHandler(AgoraPlugin(registrar,channel));
        }
    }

    /**
     * Branches are tested top to bottom with String.equals, and the first match wins; since every
     * Constant value and "destroy" differ, at most one branch can match a given name.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when {
            call.method.equals(Constant.CREATE_AGORA_ENGINE) -> {
                AgoraModule.createAgoraEngine(call)
                // The success map is sent only after the forward returns; if AgoraModule throws,
                // the exception leaves onMethodCall before any reply is sent.
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.JOIN_CHANNEL) -> {
                AgoraModule.joinChannel(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.JOIN_CHANNEL_WITH_TOKEN) -> {
                AgoraModule.joinChannelWithToken(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.ENABLE_LASTMILE_TEST) -> {
                AgoraModule.enableLastmileTest()
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.DISABLE_LASTMILE_TEST) -> {
                AgoraModule.disableLastmileTest()
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.LEAVE_CHANNEL) -> {
                AgoraModule.leaveChannel()
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.SET_CLIENT_ROLE) -> {
                AgoraModule.setClientRole(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.ENABLE_AUDIO_VOLUME_INDICATION) -> {
                AgoraModule.enableAudioVolumeIndication(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.ENABLE_AUDIO) -> {
                AgoraModule.enableAudio()
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.DISABLE_AUDIO) -> {
                AgoraModule.disableAudio()
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.SET_ENABLE_SPEAKERPHONE) -> {
                AgoraModule.setEnableSpeakerphone(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.MUTE_LOCAL_AUDIO_STREAM) -> {
                AgoraModule.muteLocalAudioStream(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.MUTE_ALL_REMOTE_AUDIO_STREAMS) -> {
                AgoraModule.muteAllRemoteAudioStreams(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.SET_DEFAULT_AUDIO_ROUTE_TO_SPEAKERPHONE) -> {
                AgoraModule.setDefaultAudioRouteToSpeakerphone(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.MUTE_REMOTE_AUDIO_STREAM) -> {
                AgoraModule.muteRemoteAudioStream(call)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.CREATE_DATA_STREAM) -> {
                AgoraModule.createDataStream(call,result)
                result.success(mapOf("success" to true))
            }
            call.method.equals(Constant.SEND_STREAM_MESSAGE) -> {
                AgoraModule.sendStreamMessage(call,result)
                result.success(mapOf("success" to true))
            }
            // From here down to stopAudioMixing, no reply is sent in this method; the Result is
            // passed to AgoraModule, which is left as the only place that can answer the call.
            call.method.equals(Constant.GET_SDK_VERSION) -> {
                AgoraModule.getSdkVersion(result)
            }
            call.method.equals(Constant.START_AUDIO_MIXING) -> {
                AgoraModule.startAudioMixing(call,result)
            }
            call.method.equals(Constant.ADJUST_AUDIOMIXING_VOLUME) -> {
                AgoraModule.adjustAudioMixingVolume(call,result)
            }
            call.method.equals(Constant.GET_AUDIO_MIXING_DURATION) -> {
                AgoraModule.getAudioMixingDuration(result)
            }
            call.method.equals(Constant.GET_AUDIO_MIXING_CURRENTPOSITION) -> {
                AgoraModule.getAudioMixingCurrentPosition(result)
            }
            call.method.equals(Constant.PAUSE_AUDIO_MIXING) -> {
                AgoraModule.pauseAudioMixing(result)
            }
            call.method.equals(Constant.RESUME_AUDIO_MIXING) -> {
                AgoraModule.resumeAudioMixing(result)
            }
            call.method.equals(Constant.STOP_AUDIO_MIXING) -> {
                AgoraModule.stopAudioMixing(result)
            }
            "destroy".equals(call.method) -> {
                // "destroy" is matched as a literal because Constant has no entry for it; like the
                // fire-and-forget branches above, it replies with the success map once the forward
                // returns.
                AgoraModule.destroy()
                result.success(mapOf("success" to true))
            }
            else -> {
                // Any unrecognised name lands here, is logged under the "Agora" tag with the
                // method name appended, and gets notImplemented, which the Dart side sees as a
                // MissingPluginException.
                Log.d("Agora", "加入房间成功---" + call.method)
                result.notImplemented()
            }
        }

    }

}
