/*
 * Exercises the paint canvas two ways. One test feeds touch events straight to a PaintView and
 * reads pixels from its snapshot. The other opens the paint from a conversation's media panel,
 * checks the brush-width popup, draws, and sends. Native graphics mode makes drawing really change
 * bitmap pixels, which the pixel checks rely on. The conversation test confirms sending by waiting
 * for a PaintMessage that reports success.
 */
package com.obtazo.curry.chat.paint;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.chat.ChatMessageActionsTest;
import com.obtazo.curry.chat.ChattingActivity;
import com.obtazo.curry.chat.widget.MediaWidget;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.start.AppServices;
import com.obtazo.curry.start.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A finger stroke on the paint canvas leaves the brush colour, an eraser stroke over it
 * clears it again, and undo takes back the last stroke. A tap without moving still leaves a dot.
 * In a conversation on a phone's screen, the paint opened from the media panel sends what the
 * finger draws when its send button is tapped.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest extends AppTest {

	private final AppServices services = new AppServices();

	@After
	public void stopServices() {
		services.destroyAll();
	}

	/**
	 * Feeds DOWN at fromX, a MOVE every 10 px while x stays within toX, and UP at toX, all on row
	 * y with one timestamp, straight to onTouch without view dispatch. From 20 to 180 that is 16
	 * moves (30 to 180); when fromX equals toX no MOVE is sent, so the stroke is a plain tap.
	 */
	private static void stroke(PaintView view, float fromX, float toX, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (float x = fromX + 10; x <= toX; x += 10) {
			view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/**
	 * Reads one pixel from a fresh snapshot bitmap of what has been drawn so far.
	 */
	private static int pixel(PaintView view, int x, int y) {
		Bitmap snapshot = view.takeSnapshot();
		return snapshot.getPixel(x, y);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void paintDrawnInConversationIsSentFromItsButton() throws Exception {
		String[] ids = services.senderWithGroup(backend, "paint");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		ChattingActivity chat = ChatMessageActionsTest.openChat(services, chatGroup);
		AppRun.layOut(chat);
		AppRun.finger(chat, chat.getWindow().getDecorView().findViewWithTag(MediaWidget.Action.PAINT), 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		View canvas = chat.findViewById(R.id.paintView);
		View send = chat.findViewById(R.id.sendBtn);
		AppRun.layOutUntil(chat, canvas::isShown);
		// the brush's width picker shows the width in use (the third, 8 dp) as the only one selected
		AppRun.finger(chat, chat.findViewById(R.id.brushBtn), 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// Runs pending main-looper work so the width popup is shown before it is read.
		AppRun.settle(0);
		ViewGroup widths = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < 4; i++) {
			int[] state = ((ViewGroup) widths.getChildAt(i)).getChildAt(0).getDrawableState();
			// Exactly one of the four width entries, index 2, may carry state_selected.
			assertEquals("width " + i, i == 2, Arrays.stream(state).anyMatch(s -> s == android.R.attr.state_selected));
		}
		AppRun.finger(chat, canvas, -100, MotionEvent.ACTION_DOWN);
		AppRun.finger(chat, canvas, 100, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		int[] at = new int[2];
		send.getLocationOnScreen(at);
		// The send button must fit entirely on the 720x1280 px screen and be enabled once
		// something has been drawn.
		assertTrue("send within the screen", at[0] + send.getWidth() <= 720 && at[1] + send.getHeight() <= 1280 && send.isEnabled());

		AppRun.finger(chat, send, 0, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// The wait covers both an empty list and a message that has not yet reported success.
		services.waitFor(() -> !AppServices.messages(chatGroup).isEmpty() && AppServices.messages(chatGroup).get(0).isSendSuccess(),
				"paint uploaded and sent");
		assertTrue(AppServices.messages(chatGroup).get(0) instanceof PaintMessage);
	}

	@Test
	public void brushPaintsEraserClearsUndoTakesBack() {
		PaintView view = new PaintView(RuntimeEnvironment.getApplication(), null);
		// Built without a layout, the view gets its 200x200 canvas from initPaint, and painting is
		// switched on before any touch arrives.
		view.initPaint(200, 200);
		view.setEnablePaint(true);
		view.switchMode(PaintView.PaintMode.BRUSH);
		view.setBrushColor(Color.BLUE);
		assertTrue(view.isBlank());

		stroke(view, 20, 180, 100);
		assertFalse(view.isBlank());
		// The stroke along y=100 from 20 to 180 passes over (100, 100).
		assertEquals(Color.BLUE, pixel(view, 100, 100));

		view.switchMode(PaintView.PaintMode.ERASER);
		stroke(view, 20, 180, 100);
		// The eraser leaves a transparent pixel, not a background colour.
		assertEquals(Color.TRANSPARENT, pixel(view, 100, 100));

		view.undo();
		// Undo works as a stack of strokes, the eraser's included: the first undo takes back the
		// eraser stroke and the blue returns, the second takes back the brush stroke and the
		// canvas is blank again.
		assertEquals(Color.BLUE, pixel(view, 100, 100));
		view.undo();
		assertEquals(Color.TRANSPARENT, pixel(view, 100, 100));
		assertTrue(view.isBlank());

		// a tap leaves a dot
		view.switchMode(PaintView.PaintMode.BRUSH);
		// From 50 to 50 only DOWN and UP are sent, yet a dot is drawn.
		stroke(view, 50, 50, 50);
		assertEquals(Color.BLUE, pixel(view, 50, 50));
	}
}
