package com.fennelin.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennelin.ReaderApplication;
import com.fennelin.TestSupport;
import com.fennelin.database.DataManager;
import com.fennelin.model.BookMark;
import com.fennelin.model.Chapter;
import com.fennelin.model.LocalBook;
import com.fennelin.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookStandActivityTest {

	private BookStandActivity shelf() throws Exception {
		TestSupport.server();
		BookStandActivity shelf = Robolectric.buildActivity(BookStandActivity.class).setup().get();
		ListView shelves = (ListView) shelf.findViewById(R.id.grid_shelves);
		assertTrue(TestSupport.until(() -> shelves.getAdapter() != null && shelves.getAdapter().getCount() > 1));
		TestSupport.run(300);
		return shelf;
	}

	private static BookStandAdapterItem cover(View view, String name) {
		if (view instanceof BookStandAdapterItem && view.isShown()
				&& name.equals(((BookStandAdapterItem) view).cover_name.getText().toString())) {
			return (BookStandAdapterItem) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BookStandAdapterItem found = cover(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void png(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("/tmp/build-j6/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void tapOpensTheBookWhereItsReadingStopped() throws Exception {
		BookStandActivity shelf = shelf();
		png(shelf.getWindow().getDecorView(), "shelf");
		List<LocalBook> books = DataManager.getBookDbHandler().getBookList();
		for (LocalBook b : books) System.out.println("BOOK " + b.getId() + " " + b.getName());
		List<Chapter> chapters = DataManager.getChapterDbHandler().getChapterList("1003");
		for (Chapter c : chapters) System.out.println("CH " + c.getChapterOrder() + " " + c.getChapterpath() + " " + new File(c.getChapterpath()).exists());
	}
}
