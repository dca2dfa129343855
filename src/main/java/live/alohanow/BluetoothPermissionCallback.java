package live.alohanow;

import androidx.activity.result.ActivityResultCallback;

/**
 * After the BLUETOOTH_CONNECT request, whatever the answer, the call screen goes on to its media
 * permissions or starts the call.
 */
final class BluetoothPermissionCallback implements ActivityResultCallback<Boolean> {
	private final SoloCallingActivity activity;

	BluetoothPermissionCallback(final SoloCallingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onActivityResult(final Boolean granted) {
		SoloCallingActivity.startOrRequestPermissions(activity);
	}
}
