/*
 * Creates threads named "phi-preload-serial" with priority 4, just below the normal priority of 5.
 */
package app.callbacks;

import java.util.concurrent.ThreadFactory;

public final class SerialThreadFactory implements java.util.concurrent.ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "phi-preload-serial");
			t.setPriority(4);
			return t;
		}
	}
