package lazy.paper;

import static host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.os.Environment;

import com.solsato.SolsatoActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.titanium.proxy.ServiceProxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LazyModuleTest {

	private SolsatoActivity activity;
	private LazyModule module;
	private final List<Object> results = new ArrayList<Object>();
	private final KrollFunction callback = (thisObject, args) -> results.add(((KrollDict) args[0]).get("success"));

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(SolsatoActivity.class).setup().get();
		module = new LazyModule();
		module.setActivity(activity);
	}

	private static String image(String name, int width, int height) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getAbsolutePath();
	}

	private static int[] size(String path) throws Exception {
		BufferedImage image = ImageIO.read(new File(path));
		return new int[] { image.getWidth(), image.getHeight() };
	}

	private KrollDict resize(String source, int width, int height) {
		KrollDict dict = new KrollDict();
		dict.put("width", width);
		dict.put("height", height);
		dict.put("nativePath", "file://" + source);
		dict.put("targetPath", "file://" + source + ".out.jpg");
		dict.put("callback", callback);
		return dict;
	}

	@Test
	public void sizesAreRead() {
		KrollDict screen = module.getScreenSize();
		assertTrue((Integer) screen.get("width") > 0 && (Integer) screen.get("height") > 0);
		assertEquals(screen.get("width"), module.getDesiredSize().get("width"));
		assertTrue(module.getDeviceSize().containsKey("width"));
	}

	@Test
	public void resizeWallpaperWritesACroppedJpegOfTheTargetSize() throws Exception {
		String source = image("wall/land.png", 400, 300);
		module.resizeWallpaper(resize(source, 201, 180));
		assertEquals("[true]", results.toString());
		int[] out = size(source + ".out.jpg");
		assertEquals(201, out[0]);
		assertEquals(180, out[1]);

		// an app-private file, outside external storage
		File own = new File(activity.getFilesDir(), "own.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", own);
		module.resizeWallpaper(resize(own.getPath(), 201, 180));
		assertEquals("[true, true]", results.toString());
	}

	@Test
	public void resizeCropsByOrientation() throws Exception {
		// portrait image on a portrait target, landscape image on a portrait target, portrait on landscape
		module.resizeWallpaper(resize(image("wall/p.png", 300, 400), 150, 300));
		module.resizeWallpaper(resize(image("wall/l.png", 400, 300), 150, 300));
		module.resizeWallpaper(resize(image("wall/pl.png", 300, 400), 300, 150));
		// a 4:3 image on a wider 16:9 target
		module.resizeWallpaper(resize(image("wall/43.png", 400, 300), 320, 180));
		// no source file
		module.resizeWallpaper(resize(new File(Environment.getExternalStorageDirectory(), "none.png").getPath(), 300, 150));
		assertEquals("[true, true, true, true, false]", results.toString());
		assertEquals(320, size(Environment.getExternalStorageDirectory() + "/wall/43.png.out.jpg")[0]);
		assertEquals(150, size(Environment.getExternalStorageDirectory() + "/wall/l.png.out.jpg")[0]);
		assertEquals(150, size(Environment.getExternalStorageDirectory() + "/wall/pl.png.out.jpg")[1]);
	}

	@Test
	public void systemWallpaperIsSetFromAServiceContext() throws Exception {
		ServiceProxy service = new ServiceProxy();
		service.setActivity(activity);
		KrollDict dict = resize(image("wall/set.png", 64, 48), 640, 480);
		dict.put("service", service);
		module.setSystemWallpaper(dict);
		// width and height are optional
		dict.remove("width");
		dict.remove("height");
		module.setSystemWallpaper(dict);
		assertEquals("[true, true]", results.toString());
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void setWallpaperWorksOnItsOwnThread() throws Exception {
		KrollDict dict = new KrollDict();
		dict.put("file", "file://" + image("wall/big.png", 2000, 2000));
		dict.put("callback", callback);
		module.setWallpaper(dict);
		dict.put("file", "file://" + image("wall/small.png", 10, 10));
		module.setWallpaper(dict);
		await(() -> results.size() == 2);
		assertEquals("[true, true]", results.toString());
	}
}
