package com.zentetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Drives the screens as the user's path joins them. */
class Screens {

	/** Lets worker threads run and their posts land until done gives a value. */
	static <T> T await(Supplier<T> done) throws InterruptedException
	{
		for(int i = 0; i < 500; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			T value = done.get();
			if(value != null)
				return value;
		}
		throw new AssertionError("timed out");
	}

	/** The next intent that starts the given screen, once the workers have opened it. */
	static Intent next(Class<? extends Activity> screen) throws InterruptedException
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		return await(() -> {
			Intent started;
			while((started = app.getNextStartedActivity()) != null)
				if(started.getComponent().getClassName().equals(screen.getName()))
					return started;
			return null;
		});
	}

	static <A extends Activity> A start(Class<A> type, Intent intent)
	{
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Launcher, then Sample: the face screen with the sample picture. */
	static ActiveFace_Activity sampleFace() throws InterruptedException
	{
		SelectPicture_Activity select = Robolectric.buildActivity(SelectPicture_Activity.class).setup().get();
		select.findViewById(R.id.ButtonSample).performClick();
		return start(ActiveFace_Activity.class, next(ActiveFace_Activity.class));
	}

	/** Analysis: the FaceShape_Activity intent. */
	static Intent analyse(ActiveFace_Activity face) throws InterruptedException
	{
		face.findViewById(R.id.ButtonAnalysis).performClick();
		return next(FaceShape_Activity.class);
	}

	/** Done: the Makeup_Activity intent, once the masks are written. */
	static Intent done(FaceShape_Activity shape) throws InterruptedException
	{
		shape.findViewById(R.id.ButtonDone).performClick();
		return next(Makeup_Activity.class);
	}

	static Bitmap shown(Activity activity, int id)
	{
		return ((BitmapDrawable)((ImageView)activity.findViewById(id)).getDrawable()).getBitmap();
	}

	static void touch(View view, float x, float y, int action)
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
