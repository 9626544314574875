/*
 * SHOWS A CAMERA PREVIEW IN A SURFACE VIEW AND PASSES TAKEN PHOTOS OR SINGLE PREVIEW FRAMES,
 * ROTATED UPRIGHT, TO A PhotoListener. configure MUST SET THE CONTAINER VIEW, LISTENER AND TARGET
 * ACTIVITY FIRST. onResume THEN REGISTERS surfaceCallback. ITS surfaceCreated OPENS THE CAMERA,
 * PICKS A SIZE AND RESIZES THE VIEW TO THAT ASPECT, AND surfaceChanged APPLIES THE SIZE AND STARTS
 * PREVIEW. onPause RELEASES THE CAMERA, AND A LATER RESUME MAY REOPEN IT. THE CALLBACK, THE
 * CAPTURE METHODS AND THE HANDLERS SHARE THE camera FIELD AND THE capturing FLAG, SO ONLY ONE
 * REQUEST IS HANDLED AT A TIME.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.geometry.ImageSize;

import app.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraActivity extends BaseActivity {

	/**
	 * BOTH METHODS RECEIVE AN ALREADY ROTATED BITMAP. THE ONE GIVEN TO onPicture IS RECYCLED AS
	 * SOON AS IT RETURNS, SO COPY IT IF IT MUST BE KEPT.
	 */
	public	static	interface	PhotoListener {
		public	void	onPicture	(Bitmap picture);
		public	void	onPreview	(Bitmap picture);
	}

	private		final	Context			context		= null;
	private				Class<?>		targetClass;
	private				int				containerId	= 0;
	private				PhotoListener	listener	= null;
	private				Camera			camera;
	/**
	 * PREFERENCE KEY FOR THE CHOSEN CAMERA ID. IT IS READ EACH TIME THE CAMERA OPENS AND EACH TIME
	 * A CAPTURE IS ROTATED.
	 */
	private		final	String			directionKey= "CAMERA_DIRECTION";
	private				boolean			started		= false;
    /**
     * SET WHEN A PHOTO OR FRAME IS REQUESTED. IT IS CLEARED BY THE HANDLER OR WHEN THE CAMERA IS
     * RELEASED, AND WHILE IT IS SET BOTH CAPTURE METHODS DO NOTHING.
     */
    private             boolean			capturing	= false;
	private				int				surfaceWidth	= 0;
	private				int				surfaceHeight	= 0;
	private				int				previewWidth	= 0;
	private				int				previewHeight	= 0;
	private				int				cameraWidth		= 0;
	private				int				cameraHeight	= 0;

	private	final	SurfaceHolder.Callback	surfaceCallback	= new SurfaceHolder.Callback() {

		static	private int		compareSizes	(Camera.Size lhs, Camera.Size rhs) {

			int		ret;

			// SORTS BY WIDTH, LARGEST FIRST, THEN BY HEIGHT, LARGEST FIRST. SO 1920x1088 COMES
			// BEFORE 1920x1080, WHICH COMES BEFORE 1280x720.
			ret	= rhs.width - lhs.width;
			return	ret			== 0? (rhs.height - lhs.height): ret;
		}
		// RETURNS THE SUPPORTED PICTURE SIZES, LARGEST FIRST, WITH WIDTH AND HEIGHT SWAPPED IN
		// PORTRAIT SO THEY MATCH THE SCREEN. THE LIST IS EMPTY WHEN NO CAMERA IS OPEN.
		// getPreviewSizes DOES THE SAME FOR PREVIEW SIZES.
		public	List<ImageSize>	getPictureSizes	() {

			Camera.Parameters			param		= camera != null? camera.getParameters(): null;
			List<Camera.Size>			cameraSizes;
			ArrayList<ImageSize>		sizeList	= new ArrayList<>();
			ImageSize					size;

			if (camera == null)	{ return sizeList; }
			cameraSizes	= param.getSupportedPictureSizes();
			Collections.sort(cameraSizes, sizeOrder);
			for (Camera.Size cs : cameraSizes) {
				size	= isPortrait() ?
					new ImageSize(cs.height, cs.width):
					new ImageSize(cs.width, cs.height);
				sizeList.add(size);
			}
			return	sizeList;
		}
		public	List<ImageSize>	getPreviewSizes	() {

			Camera.Parameters			param		= camera != null ? camera.getParameters() : null;
			List<Camera.Size>			cameraSizes;
			ArrayList<ImageSize>		sizeList	= new ArrayList<>();
			ImageSize					size;

			if (camera == null)	{ return sizeList; }
			cameraSizes	= param.getSupportedPreviewSizes();
			Collections.sort(cameraSizes, sizeOrder);
			for (Camera.Size cs : cameraSizes) {
				size	= isPortrait() ?
					new ImageSize(cs.height, cs.width):
					new ImageSize(cs.width, cs.height);
				sizeList.add(size);
			}
			return	sizeList;
		}
		protected	final	Comparator<Camera.Size> sizeOrder	= (lhs, rhs)-> compareSizes(lhs, rhs);
		//	FIRST PREVIEW SIZE WITH A PICTURE SIZE'S ASPECT RATIO THAT IS SMALLER THAN THE CURRENT PREVIEW
		private		ImageSize		findBestSize(){

			List<ImageSize>			prevSizes, pictSizes;
			int						prevWidth, prevHeight;

			prevSizes	= getPreviewSizes();
			pictSizes	= getPictureSizes();
			for (ImageSize ps : pictSizes) {
				for (ImageSize pv : prevSizes) {
					// CROSS MULTIPLYING TESTS FOR EQUAL ASPECT WITHOUT FLOATS: 4000x3000 AGAINST
					// 640x480 GIVES 1,920,000 ON BOTH SIDES. A MATCH COUNTS ONLY IF IT IS SMALLER
					// THAN THE DEFAULT PREVIEW IN BOTH SIDES, SO WITH A 1280x720 DEFAULT, 640x480
					// IS TAKEN. IF NOTHING QUALIFIES, THE RESULT IS 0x0.
					if (ps.width() * pv.height() == pv.width() * ps.height()) {
						prevWidth		= pv.width();
						prevHeight		= pv.height();
						if (prevWidth >= previewWidth || prevHeight >= previewHeight)	{ continue; }
						return	new ImageSize(pv.width(), pv.height());
					}
				}
			}
			return	new ImageSize(0, 0);
		}
		// SCALES width:height TO FIT INSIDE THE CONTAINER'S CURRENT SIZE. THE LOCALS HIDE THE
		// FIELDS OF THE SAME NAME. FOR A 1080x1920 CONTAINER AND A 480x640 SIZE, THE HEIGHT AT
		// FULL WIDTH IS 1080 / 480 * 640 = 1440. THAT FITS WITHIN 1920, SO THE RESULT IS
		// 1080x1440.
		private		ImageSize		computeViewSize(int width, int height) {

			int surfaceWidth	= findViewById(containerId).getWidth();
			int surfaceHeight	= findViewById(containerId).getHeight();
			int newSurWidth, newSurHeight;

			newSurWidth			= (int)((float)surfaceHeight / height * width);
			newSurHeight		= (int)((float)surfaceWidth / width * height);
			if (surfaceHeight < newSurHeight) {
				return	new ImageSize(newSurWidth, surfaceHeight);
			} else {
				return	new ImageSize(surfaceWidth, newSurHeight);
			}
		}
		boolean				isPortrait	() { return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; }
		private		void	logSizes		() {

			List<ImageSize>		prevSizes	= getPreviewSizes();
			List<ImageSize>		pictSizes	= getPictureSizes();

			Logger.debug("**************************************************************************");
			Logger.debug("* SURFACEVIEW (W:"	+ surfaceWidth +	" H:"	+ surfaceHeight	+ ")");
			Logger.debug("* PREVIEW     (W:"	+ previewWidth +	" H:"	+ previewHeight	+ ")");
			Logger.debug("* CAMERA      (W:"	+ cameraWidth +		" H:"	+ cameraHeight + ")");
			Logger.debug("* ");
			Logger.debug("* SUPPORT PREVIEW SIZE LIST **********************************************");
			for (ImageSize is : prevSizes) {
				Logger.debug("* W:" + is.width() + " H:" + is.height());
			}
			Logger.debug("* ");
			Logger.debug("* SUPPORT PICTURE SIZE LIST **********************************************");
			for (ImageSize is : pictSizes) {
				Logger.debug("* W:" + is.width() + " H:" + is.height());
			}
			Logger.debug("**************************************************************************");
		}
		private		void	applyCameraSize	(int previewWidth, int previewHeight, int pictureWidth, int pictureHeight) {

			Camera.Parameters		param;

			if (camera == null)	{ return; }
			if (isPortrait())	{ camera.setDisplayOrientation(90); }
			else				{ camera.setDisplayOrientation(0); }
			// PREVIEW IS STOPPED WHILE THE PREVIEW SIZE CHANGES. IT IS STARTED AGAIN AT THE END
			// EVEN WHEN setParameters THROWS, WHICH IS ONLY LOGGED.
			camera.stopPreview();
			param			= camera.getParameters();
			param.setPreviewSize(previewWidth, previewHeight);
			param.setPictureSize(pictureWidth, pictureHeight);
			try {
				camera.setParameters(param);
			} catch (Exception ex) {
				Logger.error(ex.toString());
			}
			camera.startPreview();
		}
		private		void	resizeSurface	(int width, int height) {
			
			ViewGroup.LayoutParams	lp	= findViewById(containerId).getLayoutParams();

			lp.width	= width;
			lp.height	= height;
			findViewById(containerId).setLayoutParams(lp);
		}
		// ONE SIZE IS APPLIED TO BOTH PREVIEW AND PICTURE IN SENSOR ORIENTATION, SO IN PORTRAIT THE
		// HEIGHT IS PASSED AS THE WIDTH.
		@Override
		public	void	surfaceChanged	(SurfaceHolder holder, int format, int width, int height) {

			Logger.debug("SURFACE CHANGED:W:" + width + " H:" + height);
			if (isPortrait())	{ applyCameraSize(cameraHeight, cameraWidth, cameraHeight, cameraWidth); }
			else				{ applyCameraSize(cameraWidth, cameraHeight, cameraWidth, cameraHeight); }
			logSizes();
		}
		@Override
		public	void	surfaceCreated	(SurfaceHolder holder) {

			ImageSize		imageSize;

			// A CAMERA STILL OPEN IS RELEASED FIRST, FOR EXAMPLE WHEN onResume CALLS THIS
			// DIRECTLY, SO Camera.open DOES NOT FIND IT IN USE.
			if (camera != null)			{ surfaceDestroyed(holder); }
			try {
				camera	= Camera.open(getCameraDirection());
				camera.setPreviewDisplay(holder);
				//	GET PREVIEW SIZE
				if (isPortrait()) {
					camera.setDisplayOrientation(90);
					// IN PORTRAIT THE SENSOR'S PREVIEW SIZE IS SWAPPED, SO THESE FIELDS MATCH THE
					// SCREEN AS THE SIZE LISTS DO. findBestSize USES THEM AS ITS BOUND, WHICH IS
					// WHY THEY ARE SET BEFORE IT RUNS.
					previewWidth	= camera.getParameters().getPreviewSize().height;
					previewHeight	= camera.getParameters().getPreviewSize().width;
				} else {
					camera.setDisplayOrientation(0);
					previewWidth	= camera.getParameters().getPreviewSize().width;
					previewHeight	= camera.getParameters().getPreviewSize().height;
				}

				cameraWidth		= findBestSize().width();
				cameraHeight	= findBestSize().height();
				surfaceWidth	= findViewById(containerId).getWidth();
				surfaceHeight	= (int)((float)surfaceWidth / cameraWidth * cameraHeight);

				// computeViewSize REPLACES THE SURFACE SIZE ESTIMATED JUST ABOVE WITH ONE THAT
				// FITS THE CONTAINER BOTH ACROSS AND DOWN.
				imageSize		= computeViewSize(cameraWidth, cameraHeight);
				surfaceWidth	= imageSize.width();
				surfaceHeight	= imageSize.height();
				
				resizeSurface(surfaceWidth, surfaceHeight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public	void	surfaceDestroyed(SurfaceHolder holder) {
			
			if (camera == null)			{ return; }
			camera.stopPreview();
			camera.release();
			camera	= null;
			// A RELEASED CAMERA CAN NO LONGER FINISH A PENDING REQUEST. CLEARING THE FLAG LETS
			// CAPTURES BE ASKED FOR AGAIN AFTER THE CAMERA REOPENS.
			capturing	= false;
		}
	};

	private		void	handlePicture	(byte[] data, Camera camera) {

			Bitmap bitmap	= null;
			
			if (data != null)	{
				try {
					bitmap				= BitmapUtils.decodeBytes(data);
					CameraInfo info		= new CameraInfo();
					Camera.getCameraInfo(getCameraDirection(), info);

					Matrix matrix		= new Matrix();
					// FOR THE FRONT CAMERA THE BITMAP IS FLIPPED VERTICALLY AND THEN TURNED 270
					// DEGREES. FOR THE BACK CAMERA IT IS ONLY TURNED 90 DEGREES. handlePreview
					// APPLIES THE SAME TRANSFORM.
					if (CameraInfo.CAMERA_FACING_FRONT == getCameraDirection())	{
						matrix.preScale(1, -1);
						matrix.postRotate(270);
					} else {
						matrix.postRotate(90);
					}
					// THE SOURCE AREA IS THE WHOLE DECODED JPEG, WHICH KEEPS THE CAMERA'S OLD SIZE
					// WHEN setParameters REJECTED THE NEW ONE.
					Bitmap rotatedBitmap	= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					listener.onPicture(rotatedBitmap);
					bitmap.recycle();
					rotatedBitmap.recycle();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// TAKING A PICTURE STOPS THE PREVIEW, SO THE PREVIEW IS STARTED AGAIN HERE BEFORE
				// capturing IS CLEARED.
				camera.startPreview();
				capturing	= false;
			}
		}
	private		void	handlePreview	(byte[] data, Camera camera) {
		
		int			w, h;

		w	= camera.getParameters().getPreviewSize().width;
		h	= camera.getParameters().getPreviewSize().height;

		// REMOVING THE CALLBACK AT ONCE KEEPS LATER FRAMES FROM REACHING THIS HANDLER, SO EACH
		// REQUEST YIELDS ONE onPreview.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		Bitmap bitmap	= yuvToBitmap(data, w, h);
		if (bitmap != null) {
			int  rWidth, rHeight;

			rWidth	= bitmap.getWidth();
			rHeight	= bitmap.getHeight();
			Matrix m	= new Matrix();
			if (CameraInfo.CAMERA_FACING_FRONT == getCameraDirection())	{
				m.preScale(1, -1);
				m.postRotate(270);
			} else {
				m.postRotate(90);
			}
			Bitmap rotatedBitmap	= Bitmap.createBitmap(bitmap, 0, 0, rWidth, rHeight, m, true);
			// UNLIKE onPicture, THE FRAME IS NOT RECYCLED HERE. IF CONVERSION GIVES NULL, THE
			// LISTENER IS SKIPPED, BUT PREVIEW STILL RESTARTS AND capturing IS STILL CLEARED.
			listener.onPreview(rotatedBitmap);
		}
		camera.startPreview();
		capturing	= false;
		}
	/**
	 * THE NV21 FRAME IS COMPRESSED TO JPEG AT QUALITY 80, THEN DECODED AS RGB_565 AT TWO BYTES PER
	 * PIXEL. A 640x480 FRAME OF 460,800 BYTES BECOMES A BITMAP OF 614,400 BYTES.
	 */
	public	static	Bitmap	yuvToBitmap(byte[] data, int w, int h)
	{
		YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		yuvImage.compressToJpeg(new Rect(0, 0, w, h), 80, baos);
		byte[] jpegByteArray = baos.toByteArray();
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length, bitmapFactoryOptions);
	}
	private static void onShutter() {
	}
	private final	Camera.ShutterCallback	shutterCallback	= ()-> onShutter();
	private final	Camera.PictureCallback	pictureCallback	= (data, camera)-> handlePicture(data, camera);
	private final	Camera.PreviewCallback	previewCallback	= (data, camera)-> handlePreview(data, camera);

	public			void	attachSurfaceCallback	() {

			SurfaceView	surfaceView	= findViewById(containerId);
			SurfaceHolder	holder	= surfaceView.getHolder();
			holder.addCallback(surfaceCallback);
	}

	/**
	 * RELEASES ONLY THE CAMERA, THROUGH surfaceDestroyed. THE CALLBACK STAYS REGISTERED ON THE
	 * HOLDER, SO A SURFACE CREATED AGAIN LATER STILL REOPENS THE CAMERA.
	 */
	public			void	detachSurfaceCallback	() {

			SurfaceView	surfaceView	= findViewById(containerId);
			SurfaceHolder	holder	= surfaceView.getHolder();
			surfaceCallback.surfaceDestroyed(holder);
	}

	/**
	 * THE FRONT CAMERA ID IS PASSED AS THE FALLBACK. THE RESULT IS BOTH THE ID GIVEN TO
	 * Camera.open AND THE VALUE COMPARED WITH CAMERA_FACING_FRONT.
	 */
	public 			int		getCameraDirection	() { return getIntValue(directionKey, CameraInfo.CAMERA_FACING_FRONT); }

	/**
	 * MUST RUN BEFORE onResume, WHICH LOOKS UP THE SURFACE VIEW BY containerId. onResume OPENS
	 * targetClass WHEN getState() RETURNS 3.
	 */
	public 			void	configure			(Class<?> targetClass, int containerId, PhotoListener listener) {

		this.targetClass= targetClass;
		this.containerId= containerId;
		this.listener	= listener;
	}

	/**
	 * A CAMERA THAT IS ALREADY OPEN IS NOT SWITCHED. THE NEW ID IS USED THE NEXT TIME
	 * surfaceCreated OPENS ONE.
	 */
	public			void	setCameraDirection	(int direction) { putIntValue(directionKey, direction); }
		
	public			void	capturePhoto		() {

			// ONE CAPTURE AT A TIME: takePicture THROWS WHILE A PICTURE IS STILL BEING TAKEN.
			if (camera != null && !capturing) {
				capturing	= true;
				camera.takePicture(shutterCallback, null, pictureCallback);
			}
	}

	/**
	 * ASKS FOR ONE PREVIEW FRAME, WHICH handlePreview DELIVERS TO onPreview.
	 */
	public			void	capturePreview		() {

			if (camera != null && !capturing) {
				capturing	= true;
				camera.setPreviewCallback(previewCallback);
			}
	}

	@Override
	protected		void	onCreate	(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		started	= true;
	}

	@Override
	protected		void	onPause		() {

			super.onPause();
			started	= false;
			detachSurfaceCallback();
	}

	@Override
	protected		void	onResume	() {

		super.onResume();

		// started IS TRUE ONLY FROM onCreate TO THE FIRST onPause. SO ONLY THE FIRST RESUME
		// ATTACHES THE CALLBACK. A LATER RESUME REOPENS THE CAMERA THAT onPause RELEASED WHEN THE
		// SURFACE SURVIVED THE PAUSE, SINCE NO surfaceCreated FOLLOWS THEN.
		if (started){
			attachSurfaceCallback();
		} else {
			SurfaceHolder	holder	= ((SurfaceView)findViewById(containerId)).getHolder();
			if (getState() == 3) {
				openActivity(targetClass);
			} else if (camera == null && holder.getSurface().isValid()) {
				surfaceCallback.surfaceCreated(holder);
				surfaceCallback.surfaceChanged(holder, 0, surfaceWidth, surfaceHeight);
			}
		}
	}
}
