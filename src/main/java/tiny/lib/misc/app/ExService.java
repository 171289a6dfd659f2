/*
 * Every start is forwarded to the one-argument onStartCommand, whose default START_NOT_STICKY
 * means the system does not recreate the service after killing it.
 */
package tiny.lib.misc.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started-service base: every start goes to onStartCommand(Intent); no binding.
 */
public abstract class ExService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return onStartCommand(intent);
	}

	public int onStartCommand(Intent intent) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
