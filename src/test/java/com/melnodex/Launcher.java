package com.melnodex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melnodex.weichatgroupsearch.MainActivity;
import com.melnodex.weichatgroupsearch.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The README's start command (kept out of the test run): starts the launcher activity against the stub server and
 * saves the screen to target/screen.png.
 */
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launcher extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		ListView list = (ListView) main.findViewById(R.id.viewlist_lv);
		waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		for (int i = 0; i < 50; i++) { // let the icons arrive
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		View root = main.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
