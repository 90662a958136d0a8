/*
 * Manages one GATT link to a blood pressure device and turns its notifications into measurement
 * callbacks. connect opens the link. The GATT callback then discovers the 0000fff0 service,
 * enables notifications on its fff1 characteristic and looks up fff2 for writes. It reports each
 * step as an app broadcast, which the receiver registered in the constructor turns into an
 * onStateChange code. startMeasurement writes to fff2 once setup has succeeded. A 6-byte
 * notification is passed to messageHandler, which calls onMeasurementResult or
 * onMeasurementTimeout and then has mHandlerEvent disconnect and close the link.
 */
package com.solvatra.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public abstract class BloodPressureBleManager {

	private Activity activity;
	
	/**
	 * Each action is both sent by the GATT callback and listed in the receiver's filter, so state
	 * changes raised on the binder thread reach onStateChange on the main thread through the
	 * receiver.
	 */
	private static String actionConnected = "com.ble.blood.pressure.connected.sample";
	private static String actionDisconnected = "com.ble.blood.pressure.disconnected.sample";
	private static String actionConnectFailed = "com.ble.blood.pressure.connect.failed.sample";
	private static String actionConnectSuccess = "com.ble.blood.pressure.connect.success.sample";
	private static String actionTimeOut = "com.ble.blood.pressure.time.out.sample";

	private BroadcastReceiver mStateReceiver;

	private BluetoothGatt gatt;

	private List<BluetoothGattService> services;

	private BluetoothGattService service;

	private BluetoothGattCharacteristic writeCharacteristic;

	private BluetoothGattCharacteristic notifyCharacteristic;

	/**
	 * Set to 1 when the link connects and 0 when it disconnects.
	 */
	private int connectionState;

	/**
	 * Runs on the looper of the thread that builds the manager, so results leave the GATT callback
	 * thread before reaching the subclass. Message 15 carries a reading and message 16 a failure
	 * flag, and either one schedules the teardown.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == 15) {
					
					int highResult = msg.arg1;
					int lowResult = msg.arg2;
					// obj holds an Integer boxed in onCharacteristicChanged, and the cast unboxes
					// it.
					int pulse = (Integer) msg.obj;

					onMeasurementResult(highResult, lowResult, pulse);
					disconnectDevice();
				} else if (what == 16) {
					
					onMeasurementTimeout();
					disconnectDevice();
				}
			};
		};

	/**
	 * Teardown takes two steps: message 141 after 300 ms disconnects, then 142 after another 400
	 * ms closes, so the link closes about 700 ms after the result.
	 */
	private void disconnectDevice() {
		mHandlerEvent.sendEmptyMessageDelayed(141, 300);
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			Log.i("blb sample", "state change status:" + status
					+ ", newState:" + newState + ", hasCode:" + gatt.hashCode());
			// Only callbacks for the gatt currently held are acted on, so events from a gatt that
			// connect has closed and replaced are ignored.
			if (gatt.hashCode() == BloodPressureBleManager.this.gatt.hashCode()) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					Log.i("blb", "-------state connected");
					activity.sendBroadcast(new Intent(actionConnected));
					connectionState = 1;
					// Discovery starts only once connected, and onServicesDiscovered continues the
					// setup.
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					Log.i("blb", "---------disconnected");
					activity.sendBroadcast(new Intent(actionDisconnected));
					connectionState = 0;
				}
				Log.i("blb", "state change, status:" + status
						+ ", new State:" + newState);
			}

			super.onConnectionStateChange(gatt, status, newState);
			
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);

			Log.i("blb", "device service discovered");

			services = gatt.getServices();

			service = gatt.getService(UUID
					.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
			// Without the service, only the failed broadcast (state 2) is sent, and no
			// characteristic is looked up.
			if (service == null) {
				activity.sendBroadcast(new Intent(actionConnectFailed));
				return;
			}

			// These sleeps block the GATT callback thread, about 600 ms in total before the
			// success broadcast.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}

			notifyCharacteristic = service.getCharacteristic(UUID
					.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));

			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (notifyCharacteristic != null) {
				// setCharacteristicNotification enables delivery only on the phone side. Writing
				// ENABLE_NOTIFICATION_VALUE to the standard Client Characteristic Configuration
				// descriptor (0x2902) asks the device to send notifications. If that descriptor is
				// absent, only the local side is enabled.
				gatt.setCharacteristicNotification(notifyCharacteristic, true);
				BluetoothGattDescriptor descriptor = notifyCharacteristic
						.getDescriptor(UUID
								.fromString("00002902-0000-1000-8000-00805f9b34fb"));

				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			writeCharacteristic = service.getCharacteristic(UUID
					.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// Success needs both characteristics. If either one is missing, neither the success
			// nor the failed action is broadcast, so onStateChange receives no code for that case.
			if (notifyCharacteristic != null && writeCharacteristic != null) {
				activity.sendBroadcast(new Intent(actionConnectSuccess));
			}

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			
			Log.i("blb", "character read");
			
			String s = bytesToHexString(characteristic.getValue());
			
			Log.i("blb", gatt.getDevice().getName() + " recieved " + s + ", length:" + characteristic.getValue().length);
		    
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.i("blb", "------write");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			Log.i("blb", "---------characteristic changed read from device:"  + bytesToHexString(characteristic.getValue()));
			
			if (gatt.hashCode() == BloodPressureBleManager.this.gatt.hashCode()) {
				byte[] resultBytes = characteristic.getValue();
				Message msg = messageHandler.obtainMessage();
				// Only 6-byte values are decoded, and any other length is dropped without a
				// message.
				if (resultBytes.length == 6) {
					
					// The & 0xFF maps a signed byte to 0–255. For example, (byte) 0xe1 is -31 and
					// becomes 225, which matches the 0xe1 in isFatalCode.
					int failFlag = resultBytes[4] & 0xFF;

					if (isFatalCode(failFlag)) {
						msg.what = 16;
						messageHandler.sendMessage(msg);
					} else {
						// Example: bytes 2, 3 and 4 of 0x48, 0x78, 0x50 give obj 72, arg1 120 and
						// arg2 80. Because 80 is not fatal, the handler calls
						// onMeasurementResult(120, 80, 72).
						msg.what = 15;
						msg.obj = resultBytes[2] & 0xFF;
						msg.arg1 = resultBytes[3] & 0xFF;
						msg.arg2 = failFlag;
						messageHandler.sendMessage(msg);
					}
				}
			}
		    
		}
		
		
		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			Log.i("blb", "descrptor read");
			byte[] value = descriptor.getValue();
		}
		
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			Log.i("blb", "descrptor write");
		}
		
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);	
			Log.i("blb", "ReliableWriteCompleted");
		}
		
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);	
			Log.i("blb", "ReadRemoteRssi");
		}
		
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);	
			Log.i("blb", "----onMtuChanged");
		}
		
	};


	/**
	 * Codes: 0 connected, 1 disconnected, 2 service missing, 3 the time-out action, 4
	 * characteristics ready. All are called on the main thread from the receiver.
	 */
	public abstract void onStateChange(int state);
	
	/**
	 * Called on messageHandler's thread, with highResult from byte 3, lowResult from byte 4 and
	 * pulse from byte 2 of the notification.
	 */
	public abstract void onMeasurementResult(int highResult, int lowResult, int pulse);

	public abstract void onMeasurementTimeout();

	/**
	 * The receiver is registered right away, and destroyResource is what unregisters it.
	 */
	public BloodPressureBleManager(Activity context){
		this.activity = context;
		registerStateReceiver();
	}
	
	/**
	 * Valid only after state 4. Before that, gatt or writeCharacteristic is null and this throws
	 * NullPointerException. The single byte 0x0a is written, and the reply arrives through
	 * onCharacteristicChanged.
	 */
	public void startMeasurement(){
		
		writeCharacteristic.setValue(new byte[]{0xa});
		gatt.writeCharacteristic(writeCharacteristic);
		
	}

	private void registerStateReceiver() {
		// The null check limits registration to once per instance.
		if (mStateReceiver == null) {
			mStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();
					if (actionConnected.equals(action)) {
						Log.i("blb", "-------- connected in receiver");
						onStateChange(0);
					} else if (actionDisconnected.equals(action)) {
						Log.i("blb", "----- disconected in receiver");
						onStateChange(1);
					} else if (actionConnectFailed.equals(action)) {
						Log.i("blb", "------ connected, get service failed");
						onStateChange(2);
					} else if (actionTimeOut.equals(action)) {
						Log.i("blb", "----- scan time out, can't find device");
						onStateChange(3);
					}else if (actionConnectSuccess.equals(action)) {
						Log.i("blb", "------ connected and get service successful");
						onStateChange(4);
					}

				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction(actionConnected);
			filter.addAction(actionDisconnected);
			filter.addAction(actionConnectFailed);
			filter.addAction(actionTimeOut);
			filter.addAction(actionConnectSuccess);
			activity.registerReceiver(mStateReceiver, filter);

		}
	}
	
	/**
	 * Does nothing unless the receiver was registered. Otherwise it closes the current gatt, if
	 * any, before unregistering.
	 */
	public void destroyResource(){
		if (mStateReceiver != null) {
			if (gatt != null) {
				gatt.close();
			}
			activity.unregisterReceiver(mStateReceiver);
		}
	}

	public void connect(BluetoothDevice device) {
		
		// autoConnect is false, so this makes one direct connection attempt. The previous gatt
		// reference is closed and replaced.
		if (gatt != null) {
			gatt.close();
		}
		gatt = device.connectGatt(activity, false, gattCallback);
		
	}

	/**
	 * Formats each byte as its index, a colon and two lowercase hex digits, so {0x0A, 0xFF} gives
	 * "0:0a;1:ff;". Null or empty input returns null.
	 */
	public static String bytesToHexString(byte[] src){   
	    StringBuilder stringBuilder = new StringBuilder();
	    if (src == null || src.length <= 0) {   
	        return null;   
	    }   
	    for (int i = 0; i < src.length; i++) {   
	        int v = src[i] & 0xFF;   
	        String hv = Integer.toHexString(v);   
	        stringBuilder.append(i+":");
	        if (hv.length() < 2) {   
	        	stringBuilder.append(0);   
	        }   
	        stringBuilder.append(hv + ";");
	    }   
	    return stringBuilder.toString();   
	} 
	
	
	private int failureCodeA = -0x1F; //0xe1

	private int failureCodeB = -0x15; //0xeb
	
	/**
	 * True for exactly the eight listed values. Any other flag byte is treated as a valid reading.
	 */
	public static boolean isFatalCode(int code) {
		return code == 0xe1 || code == 0xe2 || code == 0xe3 || code == 0xe4 || code == 0x01
				|| code == 0x02 || code == 0x03 || code == 0x05;
	}
	
	/**
	 * Both steps act on whichever gatt the field holds when the message runs, not the one that
	 * produced the result.
	 */
	private Handler mHandlerEvent = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (141 == msg.what) {
				gatt.disconnect();
				mHandlerEvent.sendEmptyMessageDelayed(
						142, 400);
			} else if (142 == msg.what) {
				gatt.close();
			}
		}
	};
	
}
