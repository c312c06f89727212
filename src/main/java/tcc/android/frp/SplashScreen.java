/*
 * Shows the splash layout for about three seconds, then closes it and starts FrpActivity, fetching
 * online photo info when allowed.
 */
package tcc.android.frp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {
	ConfigTasks ct=new ConfigTasks();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				int wait = 0;
				try {
					// Thirty sleeps of 100 ms make up the 3000 ms wait.
					while (wait < 3000) {
						sleep(100);
						wait += 100;
					}
				} catch (InterruptedException e) {
					// interrupted: fall through and open the main screen early
				} finally {
					// Placed in finally, so the main screen opens even when the wait is
					// interrupted.
					SplashScreen.this.finish();
					Intent i = new Intent();
					i.setClassName("tcc.android.frp",
							"tcc.android.frp.FrpActivity");
					startActivity(i);
				}
			}
		};
		splashThread.start();
		// Photo info is fetched only when the device is online and the OnlinePhotos flag is true.
		if(ct.isOnline(this) && ct.GetBoolConfig(this, "OnlinePhotos")==true){
			ct.GetPhotosToConfig(this, ct.GetPhotoArray("http://www.photos.example/frp/get_photoinfo_frp.php"));
		}
	}
}
