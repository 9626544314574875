/*
 * The interface itself is empty. Of its nested Callback, only onStatus must be written, since the
 * other four do nothing by default.
 */
package core;

import android.graphics.Bitmap;

/**
 * What a screen hears from the work done on its images. Only onStatus is required.
 */
public interface ImageWorker {

	interface Callback {
		void			onStatus		(int state);
		default	void	onSourceReady	(Bitmap source) { }
		default	void	onFinished		(Bitmap bitmap) { }
		default	void	onStateChanged	(int state) { }
		default	void	onReset			(int comment, int role) { }
	}
}
