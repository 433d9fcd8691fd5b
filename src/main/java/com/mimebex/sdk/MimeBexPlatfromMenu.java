/*
 * A floating menu control drawn directly on a canvas: a tap expands a strip of item icons, a drag
 * moves it with a looping frame animation, and after a period of inactivity it slides partly past
 * the screen edge. Touches flow from the gesture listener's onDown hit test, through onScroll and
 * moveBy while dragging, to the ACTION_UP branch of onTouchEvent, which expands the strip,
 * launches an item or snaps to an edge. MenuHandler drives the timed steps with delayed messages,
 * and the int state field selects what onDraw paints. Position, the one-time hint flag, enabled
 * items and user data are shared through RequestQueueHolder, and the position is restored in init
 * as the "x;y" string that savePosition stores.
 */
package com.mimebex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.mimebex.sdk.activity.MimeBexSdkForumActivity;
import com.mimebex.sdk.activity.MimeBexSdkLogInfoActivity;
import com.mimebex.sdk.activity.MimeBexSdkMenuGuideActivity;
import com.mimebex.sdk.activity.MimeBexSdkPayActivity;
import com.mimebex.sdk.activity.MimeBexSdkPersonCenterActivity;
import com.mimebex.sdk.activity.MimeBexSdkShareActivity;
import com.mimebex.sdk.base.report.EventReporter;
import com.mimebex.sdk.base.utils.DisplayUtils;
import com.mimebex.sdk.base.utils.RequestQueueHolder;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MimeBexPlatfromMenu extends View {
	/**
	 * Item icons by index, matching menuItemEnabled and launchItem: 0 opens the person center, 1
	 * pay, 2 forum, 3 share, 4 help or log info.
	 */
	public static int[] menuIconIds = new int[] {
		ResourceUtils.getResourceId("drawable", "mimebex_menu_ico_connect"),
		ResourceUtils.getResourceId("drawable", "mimebex_menu_ico_charge_other"),
		ResourceUtils.getResourceId("drawable", "mimebex_menu_ico_bbs"),
		ResourceUtils.getResourceId("drawable", "mimebex_menu_ico_share"),
		ResourceUtils.getResourceId("drawable", "mimebex_menu_ico_help") };
	/**
	 * Message codes handled by MenuHandler: MSG_HIDE starts the slide to the edge,
	 * MSG_DRAG_HINT_HIDE closes the first-run hint, and MSG_FRAME_SWITCH advances the drag
	 * animation.
	 */
	private static final int MSG_HIDE = 100000;
	private static final int MSG_DRAG_HINT_HIDE = 100001;
	private static final int MSG_FRAME_SWITCH = 100002;
	/**
	 * Static, so every instance shares it; updateEnabledItems overwrites entries 1 to 3 from
	 * menuConfig, while entries 0 and 4 are never changed here and stay true.
	 */
	private static boolean[] menuItemEnabled = new boolean[] { true, false,
			true, true, true};
	/**
	 * Top-left corner of the control in view pixels; after a hide on the left, x is negative.
	 */
	private Point position;
	/**
	 * Item index for each drawn slot, in left-to-right order; drawItems rebuilds it and
	 * handleItemTouch reads it.
	 */
	private List<Integer> activeItems = new ArrayList<Integer>();
	private int screenWidth, screenHeight;
	/**
	 * init sets this to 0; it is the lower bound for both x and y in moveBy.
	 */
	private static int minPos = 5;
	private Paint paint;
	private Context context;
	/**
	 * Chooses the default corner or edge (1 to 6) when no saved position is usable.
	 */
	int anchorMode = 1;
	/**
	 * Equals controlSize after init; it is the control's footprint for clamping and the x offset
	 * of the first slot when the strip opens to the right.
	 */
	private int itemOffset = 5;
	private int controlSize, itemWidth, expandWidth;// size of the whole control
	private int padding = 10, extraWidth = 0;
	int enabledCount = 0;

	private GestureDetector gestureDetector;
	/**
	 * -2 first draw, -1 normal, 0 pressed on the control, 1 dragging, 2 pressed in the item strip,
	 * 3 expanded, 5 hidden at the edge; any other value draws the normal icon.
	 */
	int state = -2;
	boolean onRight = false;
	/**
	 * True while the hint or the expanded strip is visible; onDown accepts presses in the strip
	 * only then, and ACTION_UP in state 0 collapses instead of expanding when it is set.
	 */
	boolean guideShown = false;

	private Bitmap rightBitmap, leftBitmap;
	private NinePatch rightPatch, leftPatch;
	/**
	 * Twelve drag-animation frames, decoded when the instance is built; field initializers run
	 * after super(context), so getResources is available.
	 */
	private Bitmap[] contentFrames = new Bitmap[] {
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_0")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_1")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_2")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_3")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_4")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_5")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_6")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_7")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_8")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_9")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_10")),
			BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_11")) };
	private int frameIndex = 0, frameDelay = 80;
	/**
	 * True while a MSG_FRAME_SWITCH chain is running; loop checks it so only one chain runs at
	 * once, and ACTION_UP clears it to stop the chain.
	 */
	private boolean animating = false;

	private MenuHandler handler;

	public MimeBexPlatfromMenu(Context context, int anchorMode) {
		super(context);

		this.context = context;
		setFocusable(true);

		// Publishes this instance as the shared menu; a later instance replaces it.
		RequestQueueHolder.platformMenu = this;
		this.anchorMode = anchorMode;

		init(context);
	}

	private void init(Context context) {
		handler = new MenuHandler();

		paint = new Paint();
		paint.setAntiAlias(true);

		gestureDetector = new GestureDetector(new GestureListener());

		displayMetrics = new DisplayMetrics();
		displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		itemWidth = (int) getResources().getDimension(ResourceUtils.getResourceId("dimen", "mimebex_dimen_menu_item_w"))+ extraWidth;
		controlSize = (int) getResources().getDimension(ResourceUtils.getResourceId("dimen", "mimebex_dimen_menu_control_wh"));
		// Integer division happens first: controlSize 96 gives 9 * 5 = 45, not 48.
		slideDistance = controlSize / 10 * 5;
		padding = (int) getResources().getDimension(ResourceUtils.getResourceId("dimen", "mimebex_dimen_menu_control_padding"));

		minPos = 0;
		// With minPos 0, itemOffset equals controlSize, so moveBy's right limit and moveTo's right
		// edge coincide.
		itemOffset = minPos + controlSize;

		// The saved value is "x;y"; an empty value, a non-numeric part or a point off screen
		// leaves position null so the anchor default below applies.
		String p = RequestQueueHolder.preferences.getString("MENUPOINT", "");
		if (!TextUtils.isEmpty(p)) {
			String[] ps = p.split(";");
			try {
				int x = Integer.valueOf(ps[0]);
				int y = Integer.valueOf(ps[1]);
				if (screenWidth > x && x >= 0 && screenHeight > y && y >= 0) {
					/* fit on right side or the left side */
					if (x < screenWidth / 2) {
						onRight = false;
						// x is already known to be at least 0 here, so this always gives 0 and
						// docks the control to the left edge.
						x = x > 0 ? 0 : x;
					} else {
						onRight = true;
						// Any saved point in the right half docks flush with the right edge and
						// keeps only its y.
						x = screenWidth - itemOffset;
					}
					position = new Point(x, y);
				}
			} catch (NumberFormatException ex) {
			}
		}

		// Example for mode 5 with screen 1080x1920 and itemOffset 96: x = 984 and y = 960 - 48 =
		// 912; modes outside 1 to 6 keep (0, 0) on the left.
		if (position == null) {
			position = new Point(minPos, minPos);
			switch (anchorMode) {
			case 1:
				onRight = false;
				break;
			case 2:
				position.y = screenHeight / 2 - itemOffset / 2;
				onRight = false;
				break;
			case 3:
				position.y = screenHeight - itemOffset;
				onRight = false;
				break;
			case 4:
				position.x = screenWidth - itemOffset;
				onRight = true;
				break;
			case 5:
				position.x = screenWidth - itemOffset;
				position.y = screenHeight / 2 - itemOffset / 2;
				onRight = true;
				break;
			case 6:
				position.x = screenWidth - itemOffset;
				position.y = screenHeight - itemOffset;
				onRight = true;
				break;
			}
		}

		// The strip background that opens to the right of the control uses rightPatch; when the
		// control sits on the right, the strip opens leftward and uses leftPatch.
		rightBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_right"));
		rightPatch = new NinePatch(rightBitmap, rightBitmap.getNinePatchChunk(),null);

		leftBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_content_left"));
		leftPatch = new NinePatch(leftBitmap, leftBitmap.getNinePatchChunk(),null);
	}

	DisplayMetrics displayMetrics;

	/**
	 * Runs on every expanded draw, so menuConfig changes take effect the next time the strip is
	 * drawn.
	 */
	private void updateEnabledItems() {
		menuItemEnabled[2] = RequestQueueHolder.menuConfig.getForum_onoff_control(); // bbs
		menuItemEnabled[1] = RequestQueueHolder.menuConfig.getCharge_onoff_control(context); // charge
		menuItemEnabled[3] = RequestQueueHolder.menuConfig.getShare_onoff_control(); // share

		enabledCount = 0;
		for (boolean e : menuItemEnabled) {
			if (Boolean.valueOf(e).booleanValue())
				enabledCount++;
		}
		// Example: itemWidth 80, five items on, itemOffset 96 gives 400 + 48 = 448 pixels of
		// strip.
		if (enabledCount != 0)
			expandWidth = itemWidth * enabledCount + itemOffset / 2;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// First draw: once the shown flag is set, draw the normal icon and schedule the hide in 5
		// s; otherwise draw the drag hint and set the flag so later instances skip it.
		if (state == -2) {
			boolean isShow = false;
			if (RequestQueueHolder.preferences != null) {
				isShow = RequestQueueHolder.preferences.getBoolean(
						"mimebex_og_isshow", false);
			}
			if (isShow) {
				drawIcon(canvas, ResourceUtils.getResourceId("drawable", "mimebex_menu_control_normal"));
				state = -1;
				handler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
			} else {
				guideShown = true;
				drawHint(canvas);
				RequestQueueHolder.preferencesEditor.putBoolean("mimebex_og_isshow", true);
				RequestQueueHolder.preferencesEditor.commit();

				handler.sendEmptyMessageDelayed(MSG_DRAG_HINT_HIDE, 5000);// drag
				// hint
			}
		} else if (state == 3) {
			updateEnabledItems();
			
			if (expandWidth > 0) {
				// The strip is inset vertically by padding and extends expandWidth away from the
				// control on the side facing the screen center.
				if (onRight) {
					RectF bitmapDest = new RectF(position.x - expandWidth,
							position.y + padding, position.x, position.y
									+ controlSize - padding);
					leftPatch.draw(canvas, bitmapDest);
				} else {
					RectF bitmapDest = new RectF(position.x + controlSize,
							position.y + padding, position.x + expandWidth
									+ controlSize, position.y + controlSize
									- padding);
					rightPatch.draw(canvas, bitmapDest);
				}
				paint.setAlpha(255);
				drawIcon(canvas,
						onRight ? ResourceUtils.getResourceId("drawable", "mimebex_menu_control_pressed_right")
								: ResourceUtils.getResourceId("drawable", "mimebex_menu_control_pressed_left"));
				drawItems(canvas);
				// Every expanded draw posts another MSG_HIDE; onDown removes pending ones when the
				// user presses again.
				handler.sendEmptyMessageDelayed(MSG_HIDE, 2500);
			} else { // all items disabled
				state = -1;
				drawIcon(canvas, ResourceUtils.getResourceId("drawable", "mimebex_menu_control_normal"));
				handler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
			}
		} else if (state == -1) { // normal
			drawIcon(canvas, ResourceUtils.getResourceId("drawable", "mimebex_menu_control_normal"));
		} else if (state == 1) {// dragging
			// Invalidating inside onDraw keeps redrawing while dragging; frameIndex is advanced
			// separately by MSG_FRAME_SWITCH every frameDelay ms.
			canvas.drawBitmap(contentFrames[frameIndex], position.x, position.y, paint);
			invalidate();
		} else if (state == 5) {
			drawIcon(canvas,
					onRight ? ResourceUtils.getResourceId("drawable", "mimebex_menu_control_hide_right") : ResourceUtils
							.getResourceId("drawable", "mimebex_menu_control_hide_left"));
		} else {
			drawIcon(canvas, ResourceUtils.getResourceId("drawable", "mimebex_menu_control_normal"));
		}
	}

	/**
	 * Sets inTargetDensity to the density of the resource's own folder; decodeResource sets
	 * inDensity to that same value, so the bitmap is decoded without scaling to the screen
	 * density.
	 */
	private BitmapFactory.Options createDecodeOptions(int resourceid) {
		TypedValue value = new TypedValue();
		this.context.getResources().getValue(resourceid, value, true);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return opts;
	}

	private void drawIcon(Canvas canvas, int resourceid) {
		// Decodes the bitmap again on every call and draws it with its top-left corner at
		// position.
		Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(),resourceid, createDecodeOptions(resourceid));
		canvas.drawBitmap(icon, position.x, position.y, paint);
	}

	/**
	 * 绘制已启用的功能项ICON, 并记录各位置对应的功能项.
	 * 
	 * @param canvas
	 */
	private void drawItems(Canvas canvas) {
		// drawedIndex counts slots actually drawn, so disabled items leave no gap.
		int drawedIndex = 0;
		final int menuItemCount = menuItemEnabled.length;
		activeItems.clear();
		for (int index = 0; index < menuItemCount; index++) {
			if (!menuItemEnabled[index]) {
				continue;
			}

			Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
					menuIconIds[index], createDecodeOptions(menuIconIds[index]));
			// On the right, slot k starts at x - (enabledCount - k) * itemWidth: with 4 items of
			// width 80, slot 0 is at x - 320 and slot 3 at x - 80; each icon is centered inside
			// its slot.
			if (onRight) {
				canvas.drawBitmap(
						icon,
						position.x - (enabledCount - drawedIndex) * itemWidth
								+ (itemWidth - icon.getWidth()) / 2, position.y
								+ (controlSize - icon.getHeight()) / 2, paint);
			} else {
				canvas
						.drawBitmap(icon, position.x + itemOffset
								+ (itemWidth * drawedIndex)
								+ (itemWidth - icon.getWidth()) / 2, position.y
								+ (controlSize - icon.getHeight()) / 2, paint);
			}
			// 新消息提示标记
			if ((index == 2 && RequestQueueHolder.forumNotice != null)
					|| (index == 0 && RequestQueueHolder.userInfo != null && RequestQueueHolder.userInfo.isShowCustomerNewsFlag)) {
				Bitmap tag = BitmapFactory.decodeResource(context
						.getResources(), ResourceUtils.getResourceId("drawable", "mimebex_menu_ico_tag"));
				if (onRight) {
					canvas.drawBitmap(
							tag,
							position.x - (enabledCount - drawedIndex)
									* itemWidth
									+ (itemWidth - tag.getScaledWidth(displayMetrics) * 2),
							position.y + tag.getScaledHeight(displayMetrics),
							paint);
				} else {
					canvas.drawBitmap(tag, position.x + itemOffset
							+ (itemWidth * drawedIndex)
							+ (itemWidth - tag.getScaledWidth(displayMetrics)
									* 2), position.y
							+ tag.getScaledHeight(displayMetrics), paint);
				}
			}
			drawedIndex++;
			// Slot k of the strip now maps to item index; handleItemTouch relies on this order.
			activeItems.add(Integer.valueOf(index));
		}
	}

	private void drawHint(Canvas canvas) {
		String hint = getResources().getString(
				ResourceUtils.getResourceId("string", "mimebex_menu_notice_drag"));
		float hintSize = DisplayUtils.spToPx(18, ResourceUtils.getAppContext());
		float[] widths = new float[hint.length()];
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.parseColor("#01aed9"));
		textPaint.setTextSize(hintSize);
		textPaint.getTextWidths(hint, widths);

		// The int compound assignment truncates after each add: 10 + 12.6 gives 22, then + 12.6
		// gives 34.
		int hintWidth = 10; // insets
		for (int i = 0; i < widths.length; i++) {
			hintWidth += widths[i];
		}
		// The bubble reaches hintWidth plus half a control past the control's edge, giving the
		// text room on the side facing the screen center.
		if (onRight) {
			RectF bitmapDest = new RectF(position.x - hintWidth - controlSize
					/ 2, position.y + padding, position.x, position.y
					+ controlSize - padding);
			leftPatch.draw(canvas, bitmapDest);
		} else {
			RectF bitmapDest = new RectF(position.x + controlSize, position.y
					+ padding, position.x + hintWidth + controlSize
					+ controlSize / 2, position.y + controlSize - padding);
			rightPatch.draw(canvas, bitmapDest);
		}
		/* draw clicked control */
		paint.setAlpha(255);
		drawIcon(
				canvas,
				onRight ? ResourceUtils.getResourceId("drawable", "mimebex_menu_control_pressed_right") : ResourceUtils.getResourceId(
						"drawable", "mimebex_menu_control_pressed_left"));
		/* draw hint text */
		if (onRight)
			canvas.drawText(hint, position.x - hintWidth, position.y
					+ controlSize - (controlSize - hintSize) / 2 - padding,
					textPaint);
		else
			canvas.drawText(hint, position.x + controlSize, position.y
					+ controlSize - (controlSize - hintSize) / 2 - padding,
					textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isEventHandled = false;
		// ACTION_UP is handled here; all other actions go to the gesture detector.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			animating = false;
			int upX = (int) event.getX();
			int upY = (int) event.getY();
			// A release after a press on the control toggles: with the hint or strip showing it
			// collapses and schedules the hide, otherwise it expands and pulls x back onto the
			// screen if it was hidden past an edge.
			if (state == 0) {
				if (guideShown) {
					state = -1;
					guideShown = false;
					handler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
				} else {
					state = 3;
					guideShown = true;
					if (position.x < 0)
						position.x = 0;
					else if (position.x > screenWidth - itemOffset)
						position.x = screenWidth - itemOffset;
				}
				postInvalidate();
			} else if (state == 2) {
				handleItemTouch(upX, upY);
				guideShown = false;
				state = -1;
				postInvalidate();
				handler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
			} else if (state == 1) {
				state = -1;
				postInvalidate();
				snapToEdge();
			}
		} else
			isEventHandled = gestureDetector.onTouchEvent(event);
		// onDown returns true only for a hit on the control or the open strip; returning false on
		// ACTION_DOWN means this view receives no further events of that gesture.
		return isEventHandled;
	}

	private void snapToEdge() {
		animateDock(position.x);
		return;
	}

	/**
	 * Clamps to [minPos, screen - itemOffset] on both axes, then picks a side by the screen
	 * midpoint: on a 1080-wide screen with itemOffset 96, x stays within 0 to 984, and x = 541
	 * sets onRight.
	 */
	public void moveBy(int dx, int dy) {
		int x = position.x + dx;
		int y = position.y + dy;

		if (x < minPos) {
			x = minPos;
		}
		if (x > screenWidth - itemOffset) {
			x = screenWidth - itemOffset;
		}
		if (y < minPos) {
			y = minPos;
		}
		if (y > screenHeight - itemOffset) {
			y = screenHeight - itemOffset;
		}

		position.x = x;
		position.y = y;

		if (x > screenWidth / 2) {
			onRight = true;
		} else {
			onRight = false;
		}
		loop();
	}

	/**
	 * Starts the frame chain only if one is not already running, since moveBy calls this on every
	 * scroll step.
	 */
	private void loop() {
		if (animating)
			return;
		else {
			postInvalidate();
			animating = true;
			handler.sendEmptyMessageDelayed(MSG_FRAME_SWITCH, frameDelay);
		}
	}

	/**
	 * 获取选中功能项
	 * 
	 * @param upX
	 * @param upY
	 */
	private void handleItemTouch(int upX, int upY) {
		// The strip starts enabledCount slots left of the control on the right side, or just past
		// the control on the left side.
		int startX = 0;
		int index = -1;

		if (onRight) {
			startX = position.x - enabledCount * itemWidth;
		} else {
			startX = position.x + itemOffset;
		}
		for (int i = 0; i < enabledCount; i++) {
			// Bounds are exclusive: on the left with x 0, itemOffset 96, itemWidth 80, upX 200
			// falls in slot 1 (176 to 256); a tap exactly on a boundary matches no slot.
			if (upX > startX + itemWidth * i
					&& upX < startX + itemWidth * i + itemWidth
					&& upY > position.y && upY < position.y + itemOffset) {
				index = i;
				break;
			}
		}
		// Also guards the case where activeItems holds fewer entries than enabledCount.
		if (index < 0 || index >= activeItems.size())
			return;
		launchItem(activeItems.get(index).intValue());
	}

	/**
	 * 当功能ICON选中时 显示功能面板
	 * 
	 * @param itemIconIndex
	 */
	private void launchItem(int itemIconIndex) {
		// Without a network nothing is launched or reported.
		if (!ResourceUtils.isNetworkAvailable()) {
			ResourceUtils
					.showToast(context,
							getResources()
									.getString(
											ResourceUtils
													.getResourceId(
															"string",
															"mimebex_common_net_disable")));
			return;
		}
		//用户暂时不允许进入充值界面
		if(itemIconIndex==1 && RequestQueueHolder.userInfo!=null&&RequestQueueHolder.userInfo.chargeable!=0){
			ResourceUtils.showMessageByName(context,RequestQueueHolder.userInfo.chargeable== 1 ? "mimebex_login_notice_11" : "mimebex_login_notice_12");
			return;
		}

		// Left empty only for an index outside 0 to 4, which skips reporting; the pay item is
		// reported even when the relogin toast is shown instead.
		String event_action = "";
		switch (itemIconIndex) {
		case 0:
			context.startActivity(new Intent(context,MimeBexSdkPersonCenterActivity.class));
			event_action = "sdk_og_ucenter";
			break;
		case 1:
			if (RequestQueueHolder.userInfo != null && !TextUtils.isEmpty(RequestQueueHolder.userInfo.serverID)
					&& !TextUtils.isEmpty(RequestQueueHolder.userInfo.roleID)) {
				context.startActivity(new Intent(context,MimeBexSdkPayActivity.class));
			} else {
				ResourceUtils.showToast(context,getResources().getString(ResourceUtils.getResourceId("string", "mimebex_menu_notice_relogin")));
			}
			event_action = "sdk_og_pay";
			break;
		case 2:
			context.startActivity(new Intent(context,MimeBexSdkForumActivity.class));
			event_action = "sdk_og_forum";
			break;
		case 3:
			context.startActivity(new Intent(context, MimeBexSdkShareActivity.class));
			event_action = "sdk_og_share";
			break;
		case 4:
			if (ResourceUtils.isLogInfoMode()) {
				context.startActivity(new Intent(context,MimeBexSdkLogInfoActivity.class));
			} else {
				// The help guide receives the current enabled flags, and this view is made
				// invisible while it shows.
				context.startActivity(new Intent(
				context, MimeBexSdkMenuGuideActivity.class).putExtra(
				"showFlag", menuItemEnabled));
				setVisibility(View.INVISIBLE);
			}
			event_action = "sdk_og_help";
			break;
		}
		// Exceptions from reporting are swallowed so they cannot break a launch that already
		// happened.
		try {
			if (!TextUtils.isEmpty(event_action)) {
				EventReporter.enqueueMdataList(event_action,new ArrayList<String>(),new ArrayList<String>());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 内部处理类 处理自动缩进, 拖动提示消失, 以及拖动时的帧动画.
	 */
	class MenuHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// MSG_HIDE starts the slide to the edge; MSG_DRAG_HINT_HIDE returns to normal and
			// schedules the hide; MSG_FRAME_SWITCH cycles frameIndex through 0 to 11 and re-posts
			// itself until animating is cleared.
			switch (msg.what) {
			case MSG_HIDE:
				animateHide();
				break;
			case MSG_DRAG_HINT_HIDE:
				guideShown = false;
				state = -1;
				postInvalidate();
				handler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
				break;
			case MSG_FRAME_SWITCH:
				if (animating) {
					frameIndex++;
					if (frameIndex >= contentFrames.length) {
						frameIndex = 0;
					}
					handler.sendEmptyMessageDelayed(MSG_FRAME_SWITCH,
							frameDelay);
				}
				break;
			}
		}
	}

	/**
	 * 手势监听 用于点击与拖动
	 * 
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		int downX = 0, downY = 0;

		@Override
		public boolean onDown(MotionEvent ev1) {
			downX = (int) ev1.getX();
			downY = (int) ev1.getY();
			boolean isEventHandled = false;
			// Hit test on the controlSize square with exclusive bounds.
			if (downX > position.x && downX < position.x + controlSize
					&& downY > position.y && downY < position.y + controlSize) {
				isEventHandled = true;
				handler.removeMessages(MSG_DRAG_HINT_HIDE);
				handler.removeMessages(MSG_HIDE);
				// Pressing a hidden control clears guideShown so the release expands the strip
				// instead of collapsing it.
				if (state==5) {//缩进状态时
					guideShown = false; 
				}
				state = 0;

			} else if (guideShown) {
				// Only with the strip showing: a press between the control and the far end of
				// enabledCount slots on the open side marks an item press.
				if (downY > position.y
						&& downY < position.y + controlSize
						&& ((onRight && downX < position.x && downX > (position.x - enabledCount
								* itemWidth)) || (!onRight
								&& downX < position.x + itemOffset
										+ enabledCount * itemWidth && downX > position.x))) {
					state = 2; //功能展示状态
					isEventHandled = true;
					handler.removeMessages(MSG_DRAG_HINT_HIDE);
					handler.removeMessages(MSG_HIDE);
				}
			}

			return isEventHandled;
		}

		@Override
		public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velx,
				float vely) {
			snapToEdge();
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX,
				float distY) {
			state = 1;
			guideShown = false;

			// distX and distY are the previous position minus the current one, so they are negated
			// to follow the finger.
			moveBy((int) -distX, (int) -distY);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			System.out.println("onSingleTapUp");
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			System.out.println("onSingleTapConfirmed");
			return super.onSingleTapConfirmed(e);
		}
	}

	/****
	 * ***********************************************************
	 * 移动与缩进动画
	 */
	private int slideDistance;

	/**
	 * The view is translated toward the nearer edge; on a 1080-wide screen, a control at x 300
	 * moves by -300, and moveTo(0) then fixes x at 0.
	 */
	public void animateDock(float endx) {
		TranslateAnimation ta;
		if (endx < screenWidth / 2) {
			ta = new TranslateAnimation(0, -endx, 0, 0);
		} else {
			ta = new TranslateAnimation(0, screenWidth - controlSize
					- position.x, 0, 0);
		}

		ta.setInterpolator(new OvershootInterpolator());
		ta.setDuration(1500);
		ta.setStartOffset(0);
		// fillAfter keeps the translated image until onAnimationEnd clears the animation and moves
		// position to match, avoiding a jump back.
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				moveTo(0);
				// If the strip or hint is showing, the state is kept; otherwise the control
				// returns to normal and the hide is scheduled.
				if (!guideShown) {
					state = -1;
					handler.sendEmptyMessageDelayed(MSG_HIDE, 5000);
				}
			}
		});
		startAnimation(ta);
	}

	/**
	 * Slides the control slideDistance past its edge: with controlSize 96 it ends at x -45 on the
	 * left, or 1080 - 96 + 45 = 1029 on the right, in state 5.
	 */
	public void animateHide() {
		TranslateAnimation ta;
		if (position.x < screenWidth / 2) {
			ta = new TranslateAnimation(0, -slideDistance, 0, 0);
		} else {
			ta = new TranslateAnimation(0, slideDistance, 0, 0);
		}

		ta.setInterpolator(new OvershootInterpolator());
		ta.setDuration(500);
		ta.setStartOffset(0);
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				clearAnimation();

				state = 5;
				if (position.x < screenWidth / 2) {
					moveTo(-slideDistance);
				} else {
					moveTo(slideDistance);
				}
			}
		});
		startAnimation(ta);
	}

	private void moveTo(int offset) {
		// The side is chosen from x before it changes, and offset is measured from that edge's
		// docked position.
		if (position.x < screenWidth / 2) {
			position.x = offset;
		} else {
			position.x = screenWidth - controlSize + offset;
		}
		invalidate();
	}

	/**
	 * Writes "x;y" in the format init parses; a position saved while hidden on the left has a
	 * negative x, which init's range check rejects, so the anchor default is used.
	 */
	public void savePosition() {
		RequestQueueHolder.preferencesEditor.putString(
				"MENUPOINT", position.x + ";"
						+ position.y);
		RequestQueueHolder.preferencesEditor.commit();
	}

}
