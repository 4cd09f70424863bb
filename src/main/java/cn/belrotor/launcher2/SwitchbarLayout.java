/*
 * A row of six image buttons that toggle auto-rotate, Wi-Fi, Bluetooth, mobile data, screen
 * brightness and ringer mode, with each icon showing the current system state. initViews must run
 * after the children are inflated: it binds the icons, hooks up clicks and paints every icon once.
 * onClick picks a toggle method by view id, and that method writes the setting and repaints its
 * own icon. The Wi-Fi and Bluetooth icons also change later through listener callbacks. Rotation,
 * data, brightness and sound are repainted only in initViews or after their own toggle.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.belrotor.launcher2.util.BluetoothStateListener;
import cn.belrotor.launcher2.util.BluetoothStateManager;
import cn.belrotor.launcher2.util.DataConnectionManager;
import cn.belrotor.launcher2.util.LauncherUtils;
import cn.belrotor.launcher2.util.Logger;
import cn.belrotor.launcher2.util.RingerModeHelper;
import cn.belrotor.launcher2.util.ToggleListener;
import cn.belrotor.launcher2.util.WifiController;
import cn.belrotor.launcher2.util.WifiStatusReceiver;

import mobi.ralvoto.launcher6i.R;

/**
 * 开关栏，提供批量设置的快捷方式
 * 
 */
public class SwitchbarLayout extends RelativeLayout implements View.OnClickListener,
				ToggleListener, BluetoothStateListener {

	private Context context;
	/**
	 * Slots 0 to 5 follow switch_bar_iv_1 to _6: rotate, Wi-Fi, Bluetooth, data, brightness,
	 * sound. They stay null until initViews, so any toggle or update without a null check throws
	 * if it runs earlier.
	 */
	private ImageView[] switchIcons = new ImageView[6];

	private WifiController wifiHelper;
	private BluetoothStateManager bluetoothHelper;
	private DataConnectionManager gprsHelper;

	/**
	 * Registers with the wifi receiver and the bluetooth manager at construction, so callbacks can
	 * arrive before initViews. That is why the callback paths check for null icons. The receiver
	 * is registered on the application, which outlives this screen; a layout out of the window
	 * leaves both, which would keep it and its screen.
	 */
	public SwitchbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		wifiHelper = new WifiController(this.context);
		WifiStatusReceiver.getInstance().addListener(this);
		WifiStatusReceiver.getInstance().register(LauncherUtils.getAppContext(this.context));

		bluetoothHelper = BluetoothStateManager.getInstance(LauncherUtils
				.getAppContext(this.context));
		bluetoothHelper.addListener(this);

		gprsHelper = new DataConnectionManager(this.context);
	}

	public SwitchbarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchbarLayout(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pairs with onDetachedFromWindow, so a layout that is detached and attached again gets
		// Wi-Fi and Bluetooth callbacks again.
		WifiStatusReceiver.getInstance().addListener(this);
		bluetoothHelper.addListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		WifiStatusReceiver.getInstance().removeListener(this);
		bluetoothHelper.removeListener(this);
	}

	/**
	 * Needs the six ids among this layout's children. A missing id makes the next
	 * setOnClickListener line throw.
	 */
	public void initViews() {
		switchIcons[0] = (ImageView) findViewById(R.id.switch_bar_iv_1);
		switchIcons[1] = (ImageView) findViewById(R.id.switch_bar_iv_2);
		switchIcons[2] = (ImageView) findViewById(R.id.switch_bar_iv_3);
		switchIcons[3] = (ImageView) findViewById(R.id.switch_bar_iv_4);
		switchIcons[4] = (ImageView) findViewById(R.id.switch_bar_iv_5);
		switchIcons[5] = (ImageView) findViewById(R.id.switch_bar_iv_6);

		switchIcons[0].setOnClickListener(this);
		switchIcons[1].setOnClickListener(this);
		switchIcons[2].setOnClickListener(this);
		switchIcons[3].setOnClickListener(this);
		switchIcons[4].setOnClickListener(this);
		switchIcons[5].setOnClickListener(this);

		updateAutoRotateIcon();
		updateWifiIcon();
		initBluetoothIcon();
		updateGprsIcon();
		updateBrightnessIcon();
		updateSoundIcon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_bar_iv_1: // 旋转
			toggleAutoRotate();
			break;
		case R.id.switch_bar_iv_2: // WIFI开关
			toggleWifi();
			break;
		case R.id.switch_bar_iv_3: // 蓝牙
			toggleBluetooth();
			break;
		case R.id.switch_bar_iv_4: // GPRS
			toggleGprs();
			break;
		case R.id.switch_bar_iv_5: // 亮度
			cycleBrightness();
			break;
		case R.id.switch_bar_iv_6: // 声音
			toggleSound();
			break;
		}
	}

	// --------------------------- 自动旋转 ---------------------------

	private void updateAutoRotateIcon() {
		if (isAutoRotateEnabled()) {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_enabled);
		} else {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_locked);
		}
	}

	private boolean isAutoRotateEnabled() {
		// An absent setting reads as 0 here, so it counts as locked.
		int mode = Settings.System.getInt(this.getContext().getContentResolver(),
						Settings.System.ACCELEROMETER_ROTATION, 0);
		return mode == 1;
	}

	/**
	 * 关闭/启用自动旋转
	 */
	public void toggleAutoRotate() {
		// The icon comes from the state read before the write. Writing system settings needs the
		// WRITE_SETTINGS permission.
		if (!isAutoRotateEnabled()) {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_enabled);
			Settings.System.putInt(this.getContext()
					.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		} else {
			switchIcons[0].setImageResource(R.drawable.auto_rotate_locked);
			Settings.System.putInt(this.getContext()
					.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}

	// --------------------------- WIFI ---------------------------

	/**
	 * 设置WIFI图标的状态
	 */
	private void updateWifiIcon() {
		// Order matters: an enabled radio wins, and only then is isWifiApStateMatched asked
		// whether to show the enabling image.
		if (wifiHelper.isWifiEnabled()) {
			switchIcons[1].setImageResource(R.drawable.wifi_enabled);
		} else if (wifiHelper.isWifiApStateMatched()) {
			switchIcons[1].setImageResource(R.drawable.wifi_enabling);
		} else {
			switchIcons[1].setImageResource(R.drawable.wifi_disabled);
		}
	}

	/**
	 * No icon change here; the new state reaches the icon later through onLevelChanged.
	 */
	private void toggleWifi() {
		if (!wifiHelper.isWifiEnabled()) {
			wifiHelper.enableWifi();
		} else {
			wifiHelper.disableWifi();
		}
	}

	@Override
	public void onLevelChanged(int level) {
		if (switchIcons[1] == null) {
			return;
		}

		// Levels 1, 2 and 3 map to disabled, enabling and enabled. Any other value leaves the icon
		// as it was.
		switch (level) {
		case 1:
			switchIcons[1].setImageResource(R.drawable.wifi_disabled);
			break;
		case 2:
			switchIcons[1].setImageResource(R.drawable.wifi_enabling);
			break;
		case 3:
			switchIcons[1].setImageResource(R.drawable.wifi_enabled);
			break;
		}
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
	}

	// --------------------------- 蓝牙 ---------------------------
	private void initBluetoothIcon() {
		// With no adapter, as on a device without Bluetooth, the icon always shows off.
		int defaultRes = R.drawable.bluetooth_off;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			boolean isBluetoothOn = bluetoothHelper.isBluetoothOn(adapter);
			switchIcons[2].setImageResource(isBluetoothOn ? R.drawable.bluetooth_on : defaultRes);
		} else {
			switchIcons[2].setImageResource(R.drawable.bluetooth_off);
		}
	}

	/**
	 * 设置蓝牙图标的状态
	 * 
	 * @param state
	 *            蓝牙状态
	 */
	private void updateBluetoothIcon(int state) {
		if (switchIcons[2] == null) {
			return;
		}

		// Turning on and turning off share one in-progress image. States not listed are ignored.
		switch (state) {
		case BluetoothAdapter.STATE_ON:
			switchIcons[2].setImageResource(R.drawable.bluetooth_on);
			break;
		case BluetoothAdapter.STATE_TURNING_ON:
		case BluetoothAdapter.STATE_TURNING_OFF:
			switchIcons[2].setImageResource(R.drawable.bluetooth_ing);
			break;
		case BluetoothAdapter.STATE_OFF:
			switchIcons[2].setImageResource(R.drawable.bluetooth_off);
			break;
		}
	}

	// 监听蓝牙状态回调
	@Override
	public void onBluetoothStateChanged(int state) {
		updateBluetoothIcon(state);
	}

	/**
	 * 启用/关闭蓝牙
	 */
	public void toggleBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			boolean isBluetoothOn = bluetoothHelper.isBluetoothOn(adapter);
			// The icon jumps straight to the target state, and later state callbacks overwrite it.
			// If there is no adapter, a tap does nothing.
			if (isBluetoothOn) {
				bluetoothHelper.disableBluetooth(adapter);
				switchIcons[2].setImageResource(R.drawable.bluetooth_off);
			} else {
				bluetoothHelper.enableBluetooth(adapter);
				switchIcons[2].setImageResource(R.drawable.bluetooth_on);
			}
		}
	}

	// --------------------------- GPRS ---------------------------

	protected void updateGprsIcon() {
		boolean dataConnected = gprsHelper.isDataConnected();
		if (dataConnected) {
			switchIcons[3].setImageResource(R.drawable.gprs_on);
		} else {
			switchIcons[3].setImageResource(R.drawable.gprs_off);
		}
	}

	/**
	 * 启用/关闭手机数据
	 */
	public void toggleGprs() {
		boolean isGprsOn = gprsHelper.isDataConnected();
		if (isGprsOn) {
			gprsHelper.disableData();
		} else {
			gprsHelper.enableData();
		}

		// Blocks the calling thread, the UI thread when reached from a click, for 400 ms so the
		// data state can change before it is read again. If it has not changed by then, the icon
		// still shows the old state.
		try {
			Thread.sleep(400L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		updateGprsIcon();
	}

	// --------------------------- 亮度 ---------------------------

	private void updateBrightnessIcon() {
		Context c = getContext();
		boolean isAuto = isAutoBrightness(c);
		int value = getScreenBrightness(c);

		// Automatic mode wins over the value. Otherwise 36 to 199 shows high, 200 and up shows
		// highest, and 35 or less shows low. The cycle values 35, 80 and 200 give low, high and
		// highest.
		if (isAuto) {
			switchIcons[4].setImageResource(R.drawable.brightness_auto);
		} else if (value > 35 && value < 200) {
			switchIcons[4].setImageResource(R.drawable.brightness_high);
		} else if (value >= 200) {
			switchIcons[4].setImageResource(R.drawable.brightness_highest);
		} else {
			switchIcons[4].setImageResource(R.drawable.brightness_low);
		}
	}

	/**
	 * 调节亮度
	 */
	public void cycleBrightness() {
		adjustBrightness();
		updateBrightnessIcon();
	}

	/**
	 * 调节屏幕亮度：自动 -> 35 -> 80 -> 200 -> 自动 循环切换
	 */
	private void adjustBrightness() {
		// Steps traced: automatic goes to manual 35; manual 35 (under 80) goes to 80; manual 80
		// goes to 200; manual 200 or more goes to automatic. In the automatic branch brightness is
		// set to 80 but never written. If either setting cannot be read, the catch leaves
		// everything unchanged.
		final Context c = getContext();
		try {
			ContentResolver cr = c.getContentResolver();// 获得Content解析对象
			int brightness = Settings.System.getInt(cr,
							Settings.System.SCREEN_BRIGHTNESS); // 获取当前亮度，0~255
			int mode = Settings.System.getInt(cr,
							Settings.System.SCREEN_BRIGHTNESS_MODE);

			if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
				brightness = 35;
			} else if (brightness < 200) {
				if (brightness < 80) {
					brightness = 80;
				} else {
					brightness = 200;
				}
			} else {
				mode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
				brightness = 80;
			}

			// 设置亮度模式
			Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
			// The cast requires the context to be an Activity, or a ClassCastException escapes,
			// since only SettingNotFoundException is caught. In automatic mode, -1 drops the
			// window override so the window follows the system.
			if (mode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {// 当前窗口跟随系统亮度
				WindowManager.LayoutParams params = ((Activity) c).getWindow()
								.getAttributes();
				params.screenBrightness = -1;
				((Activity) c).getWindow().setAttributes(params);
			} else {
				// 改变当前窗口亮度
				Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
				WindowManager.LayoutParams params = ((Activity) c).getWindow()
								.getAttributes();
				// Scales 0–255 to the window's 0–1 range, for example 80 gives about 0.314, so the
				// current window changes at once.
				params.screenBrightness = Float.valueOf(brightness) * (1 / 255.0f);
				((Activity) c).getWindow().setAttributes(params);
			}
		} catch (SettingNotFoundException e) {
		}
	}

	/**
	 * 获取屏幕亮度
	 * 
	 * @param context
	 * @return
	 */
	private int getScreenBrightness(Context context) {
		// 100 is returned when the read fails, which updateBrightnessIcon shows as high.
		int value = 100;
		try {
			ContentResolver resolver = context.getContentResolver();
			value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception ignored) {
		}
		return value;
	}

	/**
	 * 判断是否开启了自动亮度调节
	 * 
	 * @param context
	 * @return
	 */
	private boolean isAutoBrightness(Context context) {
		// Any failure to read counts as manual brightness.
		boolean flag = false;
		try {
			flag = Settings.System.getInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception ignored) {
		}
		return flag;
	}

	// --------------------------- 声音 ---------------------------

	/**
	 * 切换声音模式
	 */
	public void toggleSound() {
		Logger.debug("event", "power_switch: sound");
		// Silent and vibrate both call applyRingerMode with true, and normal calls it with false.
		// Any other mode changes nothing, though the icon is still refreshed.
		switch (RingerModeHelper.getRingerMode(getContext())) {
		case AudioManager.RINGER_MODE_SILENT:
			RingerModeHelper.applyRingerMode(getContext(), true);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			RingerModeHelper.applyRingerMode(getContext(), true);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			RingerModeHelper.applyRingerMode(getContext(), false);
			break;
		}
		updateSoundIcon();
	}

	private void updateSoundIcon() {

		switch (RingerModeHelper.getRingerMode(getContext())) {
		case AudioManager.RINGER_MODE_SILENT:
			switchIcons[5].setImageResource(R.drawable.sound_off);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			switchIcons[5].setImageResource(R.drawable.vibration);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			switchIcons[5].setImageResource(R.drawable.sound_on);
			break;
		}
	}
}
