package com.obreren.ai.app.ble;

/** 广播 Action 和 Extra 字段（含 MAC、SN）。 */
public final class BleBroadcasts {

  /**
   * Holds only constants, so construction is blocked. Every action sent by BleMasterEventListener
   * carries EXTRA_MAC and EXTRA_SN. EXTRA_SN is null when DeviceRegistry has no SN for that MAC.
   */
  private BleBroadcasts() {
  }

  /** 开始录制命令。 */
  public static final String ACTION_START_RECORD = "com.ai.zy.recpoint.app.action.BLE_START_RECORD";
  /** 停止录制命令。 */
  public static final String ACTION_STOP_RECORD = "com.ai.zy.recpoint.app.action.BLE_STOP_RECORD";
  /** USB 模式变化。 */
  public static final String ACTION_USB_MODE = "com.ai.zy.recpoint.app.action.BLE_USB_MODE";
  /** 设备上报远程录音状态。 */
  public static final String ACTION_RECORDING_STATUS = "com.ai.zy.recpoint.app.action.RECORDING_STATUS";
  /** 蓝牙连接状态变化。 */
  public static final String ACTION_STATE_CHANGED = "com.ai.zy.recpoint.app.action.BLE_STATE_CHANGED";

  /** 目标 MAC 字符串。 */
  public static final String EXTRA_MAC = "extra_mac";
  /** 目标设备 SN。 */
  public static final String EXTRA_SN = "extra_sn";
  /** 会话 ID，仅开始录制命令携带。 */
  public static final String EXTRA_SESSION_ID = "extra_session_id";
  /** 场景编码；其他命令不携带。 */
  public static final String EXTRA_SCENE = "extra_scene";
  /** 蓝牙状态名称。 */
  public static final String EXTRA_STATE = "extra_state";
}
