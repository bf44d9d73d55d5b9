/*
 * Turns connection events and incoming frames from BLE masters into app-local broadcasts that
 * carry MAC and SN. onAdded attaches one state listener and three frame listeners per MAC and
 * keeps them in hooks, so onRemoved can detach those same instances. Each frame listener matches
 * on a type byte and a little-endian command at offsets 0 to 2, then reads its payload from offset
 * 3. Reaching CONFIG_SUCCESS starts a bind, time and settings sequence through BleCmdManager.
 */
package com.obreren.ai.app.ble;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallero.ble.BleMasterManager;
import com.rallero.ble.Callback;
import com.rallero.ble.Utils;
import com.rallero.ble.frame.Frame;
import com.rallero.ble.frame.FrameListener;
import com.rallero.ble.frame.MinLengthFilter;
import com.rallero.ble.master.BleMaster;
import com.rallero.ble.master.StateListener;
import com.rallero.business.BleCmdManager;
import com.rallero.business.Device;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 蓝牙主机事件接收器：记录已连接设备，并把不同 frame 解析为广播。 */
public class BleMasterEventListener implements BleMasterManager.BleMasterListener {

  /**
   * Local broadcasts stay inside this app's process; receivers must register with the same
   * LocalBroadcastManager.
   */
  private final LocalBroadcastManager broadcastManager;
  /**
   * Per-MAC record of the master and the exact listener objects added to it, because removal is
   * done with those instances.
   */
  private final Map<String, MasterHooks> hooks = new HashMap<>();
  /**
   * Order matters because getCurrentDevice picks index 0, the earliest added MAC still present.
   * A MAC added again replaces its earlier entry, so each MAC stands once.
   */
  private final List<String> connectedDevices = new ArrayList<>();

  private static final class MasterHooks {
    BleMaster master;
    StateListener stateListener;
    FrameListener<Frame> deviceStatusListener;
    FrameListener<Frame> startRecordListener;
    FrameListener<Frame> stopRecordListener;
  }

  public BleMasterEventListener(Application application) {
    this.broadcastManager = LocalBroadcastManager.getInstance(application);
  }

  /**
   * A MAC that is already hooked is torn down first, so its old listeners are not left attached
   * beside the new ones and connectedDevices holds it once. The final sendState broadcasts the
   * current state at once, so receivers need not wait for the next change.
   */
  @Override
  public void onAdded(String mac, BleMaster master) {
    MasterHooks previous = hooks.get(mac);
    if (previous != null) {
      onRemoved(mac, previous.master);
    }
    connectedDevices.add(mac);
    MasterHooks callbacks = new MasterHooks();
    callbacks.master = master;
    // Captures mac so each state change is broadcast for this device.
    callbacks.stateListener = stateName -> sendState(mac, stateName);
    callbacks.startRecordListener = createStartRecordListener(mac);
    callbacks.stopRecordListener = createStopRecordListener(mac);
    callbacks.deviceStatusListener = createDeviceStatusListener(mac);
    hooks.put(mac, callbacks);
    master.addStateListener(callbacks.stateListener);
    master.addFrameListener(callbacks.startRecordListener);
    master.addFrameListener(callbacks.stopRecordListener);
    master.addFrameListener(callbacks.deviceStatusListener);
    sendState(mac, master.getCurrentState());
  }

  /**
   * An unknown MAC returns without touching the master or the list; otherwise listeners are
   * removed using the instances stored by onAdded.
   */
  @Override
  public void onRemoved(String mac, BleMaster master) {
    MasterHooks callbacks = hooks.remove(mac);
    if (callbacks == null) {
      return;
    }
    master.removeStateListener(callbacks.stateListener);
    master.removeFrameListener(callbacks.startRecordListener);
    master.removeFrameListener(callbacks.stopRecordListener);
    master.removeFrameListener(callbacks.deviceStatusListener);
    connectedDevices.remove(mac);
  }

  /**
   * Builds a new Device from the earliest connected MAC and returns null when none is connected;
   * sn is null when that MAC was never registered in DeviceRegistry.
   */
  public Device getCurrentDevice() {
    if (connectedDevices.isEmpty()) {
      return null;
    }
    String mac = connectedDevices.get(0);
    String sn = DeviceRegistry.getInstance().findSnByMac(mac);
    Device device = new Device();
    device.sn = sn;
    device.address = mac;
    return device;
  }

  /**
   * Matches command frames with either start-record code. After the 3-byte header, onFrame reads a
   * 4-byte little-endian session id and one scene byte: payload 05 00 00 00 02 gives sessionId 5
   * and scene 2.
   */
  private FrameListener<Frame> createStartRecordListener(final String mac) {
    return new FrameListener<Frame>(
        frame -> {
          ByteBuffer data = ByteBuffer.wrap(frame.getData());
          byte type = data.get();
          short cmd = Utils.bb_to_short_le(new byte[]{data.get(), data.get()});
          return type == BleCmdManager.DATA_TYPE_COMMAND && (cmd == BleCmdManager.CMD_START_RECORD || cmd == BleCmdManager.CMD_START_RECORD_2);
        }
    ) {
      @Override
      public void onFrame(Frame frame) {
        ByteBuffer data = ByteBuffer.wrap(frame.getData());
        data.position(3);
        int sessionId = Utils.bb_to_int_le(new byte[]{
            data.get(), data.get(), data.get(), data.get()});
        byte scene = data.get();
        // A session id of 0 is dropped with no broadcast.
        if (sessionId == 0) {
          return;
        }
        Intent intent = baseIntent(BleBroadcasts.ACTION_START_RECORD, mac);
        intent.putExtra(BleBroadcasts.EXTRA_SESSION_ID, sessionId);
        intent.putExtra(BleBroadcasts.EXTRA_SCENE, scene);
        broadcastManager.sendBroadcast(intent);
      }
    };
  }

  private FrameListener<Frame> createStopRecordListener(final String mac) {
    return new FrameListener<Frame>(
        frame -> {
          ByteBuffer data = ByteBuffer.wrap(frame.getData());
          byte type = data.get();
          short cmd = Utils.bb_to_short_le(new byte[]{data.get(), data.get()});
          return type == BleCmdManager.DATA_TYPE_COMMAND && cmd == BleCmdManager.CMD_STOP_RECORD;
        }
    ) {
      @Override
      public void onFrame(Frame frame) {
        broadcastManager.sendBroadcast(baseIntent(BleBroadcasts.ACTION_STOP_RECORD, mac));
      }
    };
  }

  /**
   * Accepts only frames of at least 7 bytes that carry the device-status command.
   */
  private FrameListener<Frame> createDeviceStatusListener(final String mac) {
    return new FrameListener<Frame>(
        new MinLengthFilter(7).and(frame -> {
          ByteBuffer data = ByteBuffer.wrap(frame.getData());
          byte type = data.get();
          short cmd = Utils.bb_to_short_le(new byte[]{data.get(), data.get()});
          return type == BleCmdManager.DATA_TYPE_COMMAND && cmd == BleCmdManager.CMD_GET_DEVICE_STATUS;
        })
    ) {
      @Override
      public void onFrame(Frame frame) {
        ByteBuffer data = ByteBuffer.wrap(frame.getData());
        data.position(3);
        // The byte at offset 3 is the low part and offset 4 the high part of the status code
        // compared below.
        byte rsBlueStatus2 = data.get();
        byte rsBlueStatus1 = data.get();
        // 高字节在前拼接状态码
        String rsBlue = Utils.byteToHexString(rsBlueStatus1) + Utils.byteToHexString(rsBlueStatus2);
        data.position(11);
        byte usbFlag = data.get();
        // USB mode needs both code 2001 and the byte at offset 11 equal to 1; 2001 with any other
        // flag falls through and, not being 1003, sends nothing.
        if ("2001".equals(rsBlue) && usbFlag == 1) {
          broadcastManager.sendBroadcast(baseIntent(BleBroadcasts.ACTION_USB_MODE, mac));
          return;
        }
        if ("1003".equals(rsBlue)) {
          broadcastManager.sendBroadcast(baseIntent(BleBroadcasts.ACTION_RECORDING_STATUS, mac));
        }
      }
    };
  }

  /**
   * Broadcasts every state change; only CONFIG_SUCCESS also starts device setup.
   */
  private void sendState(String mac, BleMaster.StateName stateName) {
    Intent intent = baseIntent(BleBroadcasts.ACTION_STATE_CHANGED, mac);
    intent.putExtra(BleBroadcasts.EXTRA_STATE, stateName.name());
    broadcastManager.sendBroadcast(intent);

    if (stateName == BleMaster.StateName.CONFIG_SUCCESS) {
      // 配置成功后进行设备管理BLE各种配置
      BleCmdManager bleCmdManager = new BleCmdManager(BleMasterManager.getInstance().getBleMaster(mac));
      // Shared callback with empty bodies, so results and errors of these setup steps are dropped.
      Callback callback = new Callback<Map<String, Object>>() {
        @Override
        public void onSuccess(Map<String, Object> result) {
        }

        @Override
        public void onError(Throwable t) {
        }
      };
      // Steps are issued in this order without waiting on any callback; bindConfirm gets the
      // registered SN, which is null for an unregistered MAC.
      bleCmdManager.requestBind(callback);
      bleCmdManager.bindConfirm(DeviceRegistry.getInstance().findSnByMac(mac), callback);
      bleCmdManager.setTime(callback);

      bleCmdManager.getDeviceStatus(callback);

      // The first call passes 0x01 with zeroed values; its result map drives a second call with
      // 0x02.
      bleCmdManager.handleSettings(
          (byte) 0x01, (byte) 0x00, (byte) 0x00,
          (byte) 0x00, (byte) 0x00, (byte) 0x00, (short) 0x0000,
          new Callback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
              // If adc_gain already equals 2F, ignoring case, nothing more is sent.
              if ("2F".equalsIgnoreCase(
                  (String) result.get("adc_gain"))) {
                return;
              }
              // Every other field is copied back unchanged and only the ADC gain is replaced with
              // the byte parsed from 2F; the casts require the map to hold Byte and Short values,
              // or a ClassCastException is thrown.
              byte recSecret = (byte) result.get("rec_secret");
              byte recScene = (byte) result.get("rec_scene");
              byte recMode = (byte) result.get("rec_mode");
              byte micGain = (byte) result.get("mic_gain");
              byte adcGain = Utils.hexStringToHexByte("2F")[0];
              short autoShutdown = (short) result.get("auto_shutdown");
              bleCmdManager.handleSettings(
                  (byte) 0x02, recSecret, recScene,
                  recMode, micGain, adcGain,
                  autoShutdown, callback);
            }

            @Override
            public void onError(Throwable t) {
            }
          });
    }

  }

  /**
   * The SN extra is null for a MAC missing from DeviceRegistry.
   */
  private Intent baseIntent(String action, String mac) {
    String sn = DeviceRegistry.getInstance().findSnByMac(mac);
    Intent intent = new Intent(action);
    intent.putExtra(BleBroadcasts.EXTRA_MAC, mac);
    intent.putExtra(BleBroadcasts.EXTRA_SN, sn);
    return intent;
  }
}
