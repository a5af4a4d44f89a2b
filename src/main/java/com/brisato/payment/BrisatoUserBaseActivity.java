/*
 * Base activity for payment screens that builds its whole UI in code and routes game-controller
 * input through a controller service. onCreate must run first: it registers the controller
 * service, reads the client key from the launching intent, and sets the density and size fields
 * that every view factory (createMainLayout, createInputRow, createHintView, getButton) reads.
 * Subclasses put rows and buttons into the "content"-tagged layout and call registerPaymentService
 * once the key is known. Key and motion events go to the controller service before normal
 * dispatch, and focus changes update currentId and button colours. onDestroy releases both
 * services.
 */
package com.brisato.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisato.lib.controller.Controller;
import com.brisato.lib.controller.ControllerKeyEvent;
import com.brisato.lib.controller.ControllerService;
import com.brisato.lib.controller.ControllerServiceException;
import com.brisato.lib.controller.CursorService;
import com.brisato.lib.controller.IControllerInternalService;
import com.brisato.lib.controller.OnKeyListener;

/**
 * The activity registers itself as the listener for view focus, controller-service readiness,
 * controller keys and payment-service readiness. Most of these callbacks are empty here so
 * subclasses can override only what they need.
 */
public class BrisatoUserBaseActivity extends Activity implements
		View.OnFocusChangeListener, ControllerService.OnControllerSeviceListener, OnKeyListener,
		BrisatoPaymentService.OnPaymentSeviceListener {
	protected static final String TAG = "BrisatoUserBaseActivity";

	/**
	 * Obtained in onCreate from Controller.getControllerService() and cast to the internal
	 * interface. It stays null before onCreate, which is why onPause, onResume, onDestroy and both
	 * dispatch methods check it for null.
	 */
	protected IControllerInternalService mControllerService;
	/**
	 * Selects the row style in createInputRow: true builds a read-only TextView showing the hint
	 * text, false builds an editable EditText. It must be set before rows are built, because
	 * existing rows are not rebuilt.
	 */
	protected boolean isSupportInput = false;
	/**
	 * Holds the id of the view that last gained focus, updated in onFocusChange; -1 until any view
	 * has been focused. Views without an explicit id report View.NO_ID, which is also -1.
	 */
	protected int currentId = -1;

	private Display display;
	private DisplayMetrics displayMetrics;
	/**
	 * Scale factor for dpToPx, set in onCreate from the display metrics. It may be replaced with
	 * 1.5 on tablets. It is 0 until onCreate runs, so any view built earlier gets zero-pixel
	 * paddings and sizes.
	 */
	private float density;
	protected BrisatoPaymentService mPaymentService;
	/**
	 * Taken from the "client" parcelable extra in onCreate. It stays null when the activity was
	 * started without an intent, and then registerPaymentService does nothing.
	 */
	private String clientKey;

	/**
	 * Converts dp to pixels by multiplying by density and truncating toward zero. For example, 15
	 * dp at density 1.5 gives 22.5, which becomes 22 px.
	 */
	private int dpToPx(int dp) {
		return (int) (dp * density);
	}

	/**
	 * The id is resolved through Resource.getString, so it is that helper's string id, not an
	 * Android R.string id.
	 */
	public void showMessage(int id) {
		Toast.makeText(this, Resource.getString(this, id), Toast.LENGTH_SHORT)
				.show();
	}

	protected void showMessageLong(int id) {
		Toast.makeText(this, Resource.getString(this, id), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Full-width, wrap-height params centred vertically, used for the title bar containers.
	 */
	private static LinearLayout.LayoutParams createCenteredLinearParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		return layoutParams;
	}

	/**
	 * Only the top and bottom arguments are applied as margins. Width is always MATCH_PARENT, so a
	 * button or hint built with these params spans the row.
	 */
	private static LinearLayout.LayoutParams createMarginLinearParams(int left,
			int top, int right, int bottom) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.setMargins(0, top, 0, bottom);
		return layoutParams;
	}

	/**
	 * Full-width, wrap-height params centred vertically inside a RelativeLayout. Callers add
	 * further alignment rules to the instance they get back.
	 */
	private static RelativeLayout.LayoutParams createCenteredRelativeParams() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		return layoutParams;
	}

	/**
	 * Builds one label-plus-field row. textId serves three roles: the label view's id, the key of
	 * its text, and the RIGHT_OF anchor for the field, so it must be unique within the row's
	 * parent.
	 */
	final RelativeLayout createInputRow(int textId, int hintId,
			boolean pwdHint) {
		RelativeLayout rowLayout = new RelativeLayout(this);
		rowLayout.setLayoutParams(createCenteredRelativeParams());
		rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		rowLayout.setPadding(dpToPx(15), dpToPx(10), dpToPx(15), dpToPx(10));

		TextView textView = new TextView(this);
		RelativeLayout.LayoutParams textParams = createCenteredRelativeParams();
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The label width is the pixel value inputTilte set in onCreate, so rows built before
		// onCreate use the 260 default instead.
		textParams.width = inputTilte;
		textView.setId(textId);
		textView.setLayoutParams(textParams);
		textView.setText(Resource.getString(this, textId));
		textView.setTextSize(textSize);
		textView.setTextColor(Color.parseColor("#4D4D4D"));
		rowLayout.addView(textView);
		// In this branch the field is a plain TextView that shows the hint string as real text. It
		// has no focus listener, so focusing it does not update currentId.
		if (isSupportInput) {
			TextView inputView = new TextView(this);
			// Callers find the field later with findViewWithTag, using "inputText" for this style
			// and "inputEdit" for the EditText style.
			inputView.setTag("inputText");
			RelativeLayout.LayoutParams inputParams = createCenteredRelativeParams();
			inputParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Placing the field to the right of the label while also aligned to the parent's right
			// edge stretches it over the rest of the row width.
			inputParams.addRule(RelativeLayout.RIGHT_OF, textId);
			inputView.setLayoutParams(inputParams);
			inputView.setText(Resource.getString(this, hintId));
			inputView.setTextSize(hintSize);
			inputView.setTextColor(Color.parseColor("#CACACA"));
			// When pwdHint is set, the hint text itself is drawn masked, because in this branch it
			// is the displayed text.
			if (pwdHint) {
				inputView.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			rowLayout.addView(inputView);
		} else {
			EditText inputText = new EditText(this);
			inputText.setTag("inputEdit");
			RelativeLayout.LayoutParams inputParams = createCenteredRelativeParams();
			inputParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			inputParams.addRule(RelativeLayout.RIGHT_OF, textId);
			inputText.setLayoutParams(inputParams);
			// Single-line mode keeps the Enter key from adding line breaks, so the row height
			// stays fixed.
			inputText.setSingleLine();
			inputText.setTextSize(hintSize);
			inputText.setHint(Resource.getString(this, hintId));
			inputText.setHintTextColor(Color.parseColor("#CACACA"));
			inputText.setTextColor(Color.parseColor("#4D4D4D"));
			if (pwdHint) {
				inputText.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			// Only the EditText style reports focus back to onFocusChange, which records its id in
			// currentId.
			inputText.setOnFocusChangeListener(this);
			rowLayout.addView(inputText);
		}
		return rowLayout;
	}

	/**
	 * Builds a grey note line with a 10 dp top margin, sized with hintSize, for placing under
	 * input rows.
	 */
	final TextView createHintView(int id) {
		TextView hintText = new TextView(this);
		hintText.setLayoutParams(createMarginLinearParams(0, dpToPx(10), 0, 0));
		hintText.setText(Resource.getString(this, id));
		hintText.setTextSize(hintSize);

		hintText.setTextColor(Color.parseColor("#CACACA"));
		return hintText;
	}

	/**
	 * Masks the size bits out of screenLayout and compares them with LARGE, so both LARGE and
	 * XLARGE screens count as tablets while SMALL and NORMAL do not.
	 */
	private boolean isTablet() {
	    return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	/**
	 * Returns the screen root: a vertical layout with a title bar on top and, below it, a
	 * ScrollView wrapping the "content" layout that subclasses fill. The caller still has to pass
	 * the result to setContentView.
	 */
	final LinearLayout createMainLayout() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setBackgroundColor(Color.parseColor("#EDF2F0"));

		LinearLayout titleContainer = new LinearLayout(this);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
		titleContainer.setLayoutParams(createCenteredLinearParams());
		titleContainer.setBackgroundColor(Color.parseColor("#76CD00"));
		// The green outer container shows only through its 2 dp bottom padding, which draws a thin
		// strip under the dark title bar.
		titleContainer.setPadding(0, 0, 0, dpToPx(2));

		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setLayoutParams(createCenteredLinearParams());
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setBackgroundColor(Color.parseColor("#26272B"));
		titleLayout.setPadding(dpToPx(15), dpToPx(5), dpToPx(15), dpToPx(5));

		// The icon uses the square pixel size iconSize computed in onCreate.
		ImageView iconView = new ImageView(this);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconSize, iconSize);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		iconView.setLayoutParams(iconParams);
		// The icon bitmap comes from an inline Base64 string, decoded and turned into a bitmap by
		// PaymentUtil.Bytes2Bimap each time a main layout is built.
		iconView.setImageBitmap(PaymentUtil
				.Bytes2Bimap(Base64
						.decode("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAbYUlEQVR42u2deZgcVb33P6eqt+mefU1mMpkM2VcISAJhC6+oYISHHRXZ5HJdnlcU4SIiEBS9XEH0JaLyKnhdWFQUc/HGCBdckHtZsxFC9kwyhGQymX3rtc55/6iq7qrepmemA/KGM8/vme6uU3Wqft/zW89SQinF++XdK9r7LHgfgPcBeL+8e8Xj/rrU9e3h/dX6/NLIKQFNXVHqkR8O6rJJQ+lSCQCEALBtiEAp8GkKQ8HmwQD7Ij5EWoNHgcXZAfwJeALYfO2Utf35Kgu3EU4B8Gx3aXW5Li+r8hk3leqy0SuUHxASEBbZLBU2GAp0AZpQbBkq4c0hvwVSivPq6ACiB3jLAuGRa6es3TcmAF7qDU4O6GrVJH/8Al2gx6RAKpPVKsl8lQRBkEJEAEFdsj/i5dW+YAop5Wb6UeR7/RX4wj81r32jIAA2DQZKUfyiMZC4IGwIIlIDAcJiuObQKU5JEA5AgrqkK+7htf4AEUNLSkG6x3sUgbAe+MR1zX/akdcI/7i9SkQM8b+rvcYF/QmNQUPDUCAVSCUwlCAhwZD2b7iO278llKBESIKaRCneJ8XxSvGtH7efXZVXAv7es3xapVduKtFU+ZChoQuHmhFpPd46JjIkAbyaQheKLYM+9oz4TJTFUa2G7HIhsPqzLU+rrF6QBhd4NVU+YGhogKGExVzlVjsCRPKYGwwApEDTFCFdoUYxvEcZCNcD24CtOdxQdWlcChJSJHW6sCysUE7mK7dU2GBYtkICXgReDTxCWddLa0kdlQCcAVwCfCMHAMwJGwLDZjAkGY9wfBcCDYVQbu9HKNAsfzQhwadJ/EISU5rL2BzFxlgALTkDsbjErzANq3CqGwcQpgSAQDg+p9SQYYEQk+BB4dcU/ZYx0oTJ7KMYAAA9HwAGmJ6MM7hK2gGL4ZoTCOHs/eZnaf2uCVhc8c9sHdxE+8irbnugjlp7oPIAIKRAWcZXuTwfIUQKDMsOOCVEE24pUQh8CKYGz2JG6CKe7ryHnUN/sZ0hcmXB1dEMgKEgrsCwmZvWw1OfU+Bg9Xwt6UmppBRU+BYR0GoAOKfhVoJ6JZv6nzTvQBzVIOSSAKVkmgoSuXq9SvV8w1Y5Ds9JA6p8K9wuQO3nKdHK+Z+en6EcbFbW+UcjIOkqSEmUyRCn5+NwRzVXUKaSzDZ/SxlmXWhUek/JaHBJ9acI6JU813k/EukCoZDBOfX/MwAJpVAyxQiXDXAAojmjYIGr12tWLNAcugiPKM/a6KKKj+HXQqztuJuESmSND44WIDIlQKjsALjUUSqwSoIhzFS07aI2lXwsb8Ozy87Ep4VYfWAlcRnNzuRxcFm9twFQSFsXOxmeRe1ksxGGJQW60Cn1TB218dbQEi6Zci9PvHULMTmclYETnTPwjwaIyAeAoZSSdsJM5er9bgPsygdZ32eVnYdwxxs5y5SSBVw+9X4eb7+REaMvKwC50tnvRVBEvnR0wjDzQIaLIGFkp7hN0jrXomNCHxvTTdUHpnPltB9QptdjumEmKWllUK3Pyorkkmlemfa5QKJAUkeI8rqhdrog3fAm0VLZVZGW/K9R6Zs+5p5R5WviqtYf8sjeG+iOtufsrXY0LdJVlMrSvYrc1bM1Mdam8kqAoSAhUxSXWb4rmwRxaZJ9LC5hetlHLWd17KXMW8tVrQ8wKTA77wAHKjUglPydLHXJTVKNndQoxwohqUYxwppw612R5hHhzAVZiBoO+1DjmzOhXhb0VHBF6/d4fO9X2Te8cdQeVqxO7rQvxbY5hccBkqQKslWNc9aDc9TL5Qk50tFTQida0hRHF95x3ZRfD3F56738pv0Odgz8j4vT6h0wsPkYnw7UaFH8aCVNBSniUpGQCiNJlspxqiQFCateQprnxKWi2j+DCm8jAM8evHdCTPBqfj7e8i0WVp6FUgqFwozS3STTSDn+Zzs+UXL+2d+dvzvrZasv05Byu6GGG9V0wyGE87vIiA1mlC4HIGIMsqlnDRXeZk6qu2L8iXPh4aKpt6PjY133msxerlKGUeWQBJXD+B1p7ZIc8VP57XB6HICwH0o5ajrm9rjASIsVZpebAAzGu4grxV86HqTa38Ks8tMn4DdrXDD1q+jCx0uHn3Qx2/V/lPEFlYzcdeoCLdT4Gyn11ODTAkgMRhKD9MU66AjvIWIMvmOxQ0YuyPmAWlrrIhsYlgta65tKbWAaAP3xTuLSlIwn27/ONdMfpKFk5oRu9LzmG/FpQf7a8cuszFHuW3N1/SrfZBZUnsH8ytNoDs3Dq/nztnUo3MbW/v9mfffTHAzvzgBA5LE9YhTA8kfCEuWsoNI9IicYjpYMYFb5acnzhuN9xCXWzIowj7bdzGdmPUzIUz0hEM5u+hxerYRnDvw4Q7zTe7smdBZVncmpDZfREpo/pnYaSlppKGll+aRP0Ta0if868DO2979ckDSM1UlIA0BlRcm2C5rIRNMGYm7lqSkAEoMYhplX0oDucAeP7fkK18z8IZ5xekZ2+eDkq/EIH2veesA1poDl2+vCw7L6Czhz8hVU+OomrCJaS4/ln2d9j639L/K7vd+hO3Ige88u3BMSOb0g20obaZSQ5u9Oz8d5LKBVMK10oQOAARLO+krRNriZ1fu+WRS9ecakT3JBy01WQJbyLhZWn8m/LHyc81u+XBTmO8vcipO5eeEjLKlbkfRqyOIRZftL94xGlwBRAIQOgzy7cpkr+h2K97muJRRIAeu6/kS1fzr/a/KVE2bIyfUXooDf7b2HSm8DF7d+hbmVy8Z1rb5YJ/2xw8RlFE3olHtrqAk0ZkT0Pq2ETxxzGy2lC/ht23cwVHxM6Ytsg06edBFOV1T5wLAPLaxyezlD8UEMmfKUsDKnCPjP9h9R629lUfVpEwZhWf2FNJS0MiU4G78eLDCfI2kb3My2vpfYNbiB/cPbiRojWYLBIHMqTuK0houZWXFCWrvnU+lr4OHttxCTkQllX7NKQN7enwaIR3iZU7HE9dtgrJ+4dM+mNjClAAwe3n47/7LoIaaEZkwYhOlliwuqt2/oTV7pXMOG7mcZjPeOypgROcz6rudY3/Uci6rP4FMzbifoSY3wzas8mc/M+S4/ePOLJGSsMOUvRpWAsQ3KCgHHVByb0fvCiRGkNbIvHapKCfOcuBxm1ZYvc9vin1HureZIFUMleKVzDX/r+A37h3fk7pEqf2/d2P1XOkb2csPC/0uZ435nVZzAlTNX8vD2W8cSnI1uhAslQyoWVGXq3aHEoFnHTmekGXelFIfDB/j+GzcV3HvGUmJGmD8feIyV687j0d13sX94uyt94UxPOtMcMt18Os45ONLGg1tvQqYl9E+o/RBnTL50THzLDYBUY6YFVSdnMEBK6cglmZSQioShMAyFkibt6NvEQ9u+UVTmHxzZzZ3rzuPJtvvoix5KtpXB9LScUfKYXV9m1t3dv4nn3n4so80Lp11PfWBqRp4qnezr5R4Rs3L9RoFU6Z9EUyhz8GUgPuQYNzATeEbaZ8NKY7/QsZan9v170QCYHJzO+dO+BEq4xgTs+U4Sx8y8LDl+V33H2IFdb037Q0SNcGbicPrNyToq/1jC2OMAJzlFaVH1shy6zl3fUA5pSMtaSqX49a4HeLXzz0UDYUn9Ci6bcQvuSfHu8UynL5+LlENF2X/DiQFe6vxjRpvzqk5iXtVJydgg41oOtTYhFWQzUkrFguqTsjIgvb6UiqbgDI6rOZ1ZFcdTH2hJqyN54I2vsXdwW9FAOG3SxVzceqNDpbjHk9M/IwVLaj/KuVM/S2PJjOR484zyxVw583bOab4ar/CCUrzW+XT2fFXLZ5PtZaNsk2LH7gUlPSCNuVUfyA6AZYCTmT0ByxvP5+ypnwRgR/8mVr5yVVJFmJ5TmG9v+CJ3L32USn9tUUBY3vQJYjLC6rZVqblOOVLUK1qu49xpnwPgI81XsfLVi1Aovnzsg8n0SbW/kUd3fovtfesYSQwS9JS52jumfCHTyxexe+D13FGIGmVAplBqDs2gzFuRw/0z0w+2yjGkIuApdSTrBrNeszPcwd0brs85UWs85cPN17Ci5TM5PR1bDc51OBNezU9r2UKaS+e4clctpXMs1WmwJweTlzddmrq2g0iqH5XHBsjCaV7VibkHUvAjJcyvWspDy//MqlOf4sS6M5PHm0KtXDX7Zi6Z/jmqfA2u6+7sfZNd/W8U1TNa0fJZzmi81Bzfdqofmfq+s2+9Y2g2RtvAZnb1biScGErFA11/S04t2dO/OWtbJ9SdhV8EQZqr2m1SklT7xVBBi2qW5g6vNR9SKUq9FVT6a6j017iO15c0saLlcgBe7HiOw+GO5LFr597E3KoTih4bfHzGLQzEull/+NkMVaSA1W0P0B09QENJCy93rqUz/BZKwcpXLuYD9R+iO3KQdZ3PJs86MLw7azs+zc+xNafzSudaVwAmrKAUlWdErFAAhNCYV318bgCEF6kUJQ61k6sMxgaS7V40/dOc13oFR6IIofHpuf9KX/QQbQOb0wZYFEol+PuB31Hhr6c3eijJqd5oB9t7X2U43mc5piYEXZG3c7a1uG45Lzs8JeVI3av8ABT2MFNCLQTzMDfoKUcq2NKzge+//nVC3jIum3EdIa9ptN4a2kN/tIegN0R/rB+p4PTGc7h6zg1HdJzWq/n53IL7+fb6y+mOHHTktQSTgtO5cfHDlHmraB/axn0briNsDHH9ogdYUH0KCsWvdnybZ/c/Zo5x5BgXAFhQcwqa0FBKusZRTLc4rw0oLPqdUT4v74OWesuRUrG3fxd/3PsET+z8KYYyksf/0PY4X33xar7wt0sYjg0xp/I4vnxc9rGC5w/8lP5YZ9FAKPfV8Jn538Wv+czltkohlOIjU6+izGsuZJ9aOoeTGs5hamgWC6pPSTLvI1OvNudEARGHbcjsgGVMCU5Prqez51JpShUnFzSrcmHehwx5yjPOsXu/na62g7H6kkbuWLIKr+bLuM4rh57hL2+t4hdbv0C8gLRvoWVq2Twum3mra1AllhbdxowRhuM9rlG3vlintX5akZDRvHmsGZWLkxZeONoR5AvECgRgRmV+CagO1GWc8/E/ncHV/3U2n//rxbx66O8kpMKnBbhz6QNU+KoyczrDb3HP+q8RMSSHw1v59Y6vFlUdLZt8Aac1XmzO8Bawdt9P2Nm3jqgR5pVDf+TlQ2voiXbw8623c2B4Fzv6XuOX21a6ott4HgBmViy2ZoxbZE3dSVdB47IBx5TPznu8vqTRdS0B9EZ66KUnhbwQ3Hj83bSWz8oSRxjc9eqN9EaGGQzqTApqbO19jmfaV/HhqdcXzzOadSsHhrezd2AzA7FOvrfxahcvBPBSx3/wUsd/pIypEFnHzdNLS/l8hGN7n+QKoomqoOpAPSWe/KNP9cHJo17n0pnXclrjh7Oe/8i2B9nasxmpFIdGJAJzzurzbz/ExsP/WTQAdOHluvnfo8xXiSaUtdpHWe0pdw8WylqEmKL8nbAZj6ZbPd8611xDMTEj3BRsGfXBmkItea9xXO0Srp33pazntg3s4udv/jBZt2vEYDimCOimu/j73StpH9xUNBAq/Q1cO+8+dDTXRDMNc0m7UA7CsUwXkA7HIr1oQmdSyVRrSweVYrbK5wUVMEW7qXR0AKoDtZT5qlx7CtlUFajn9qXfRYjsU9i/s24lcWmk9h6S0BWR+DVhzdyO8fj2L9If6ygaCDMrl3Bu65eSHktywoEiY0seDXuvDJPJ+cqk0DFmXau+pYompoKmlE4rbKy2YnaWkSCNlUvvoyotMrbL2r2/Z+Ph1zLOOzQsUUrh0UyfOpzo5tc7bijqaNpZUz/NcXUfSu55Z651I6manCrKVkWjBZq1gSaX2rJAmBgAk0NTCnqgWZXzM869Zt7nOa4uew5pKD7I9zfdk7XN3qjBQFwS1K1pLgIODr/Bmr13FdUzunzOt5gUarU8I1t34yZrDwyf7h/1ehX+upTkCNA1hSYmqIIKBWBR7fGu846rW8LV8z6fs/4vt/6E7nB31jajBnQMSwIekWSEADYeXs26zt8WDQC/HuTa+aso8YSSjLbdVC2NagKTRr1elb/ekiLHgkYlJiYBjQUDcII1DKcIekq586R70XLo/e7IYX61/ed5290/ZBA1FAHdVAW65Vk8vfduOkd2Fg2E+mArn5z9r+iWstayMF8IqC5pLCDqrkuCZ/9XeVMRozA/5C2jzFde0INU+CtpLmtFKsVNJ9xBQ3Byzro/feNHDMWH87bdF5H0RyVlfpEEQBcKpSI8uesG4jJcNBAW1p7F8uZr0DXTDmSSorl09KVYQW+52VGS95s5v3ZM4wENJU1jepDjaj/AmVPOZkXr+TnrdI4c4okdj4/adjShODAk8SDQzF0pTO9CQE+4jaf3frOo9uCj025gRuVSl/qxgykdQXPpglGvUaKXoSHQbRITDMTqShrGFu43ns5tS/Mz5tFt/07UiI0+B0kp9vQlGElISn3CNJB2r9Jgc9dq3uguXpAm0Lh89n1U+RuSnoyG7Q0JZlQuHfUaAU8pmqZMEvb5EwAgnxrJOjDedCaV/sqcx4fiQ/xm+2MF56D6YpLOEYOQJ6UONAEeAR4Nnm2/i/7o/qKBEPJWccXcVfh1r8sVbS6bS8hbVYBRD6Gj0C3gdDPQ0MbtBTWExgaAT/flPf6b7Y8xEBsqeJ1uJKHY0y8RQuDTBLoQaFaApgsw5BBr2r5i7dtYnNJUuoBzj7kNXZjt6QjmV3+woHM1oafOE8n7nIgETCragykUv9r+6JinQ+4fTBCOW2oIhccKmGxd3TGykZcP/rio9uCEhkv4wKQLTVugwcK6FQWfm5IcU0rJt0hvtNeZFBOAF95+nvaBfWM+rz8qOThssKDWy1DMZL6yp/1Yt//KwR8yrXwZk0KLina/K6bdweGRHWhCozrQXHjCT7OBwNxHVZtAIDZpjDYgX3l826Pj2i4gnFDs6TcQQEA3oxvhEnGBEAbP7P1KUV1TXfNxyaz7ObHhk2PMuKbuTZiekDZuFTS5tLEoD9MT6ea59ufGvVh6T1+Cnoikwq8BqRyRrgmEZnpGQ/F2Xnj77qKqonLfZObXrBgjcCTjCY8YNRmXmyp8VfgLyH8UUv6w+w/EjcS4JEAq6Awb7OlPEPQKPEKga6Z+9Qis72aMsL3nSfb0P1tUEITQxwaARR5hqaN8k3PzTa2uLakt2kOs3vX7Uady56OEodjVmyAhFaVe4Uh2ZUatL+y/k+F4J+9GSchI8j48Fo3bC6oL1hflptoH2ll/aP2E92zYN5CgPyqpDGgocCW9dAsMTYOY7OP5/V97VwCIGcNJFSSsexolHZ2bqgPFkYCn9z49btXjpK6wZEdvAq8GAS3lo+tOECxgOoZfZEv3L955AOSglS4ReDRTNer5ckH5xL4h2FCUm1q7Z+2E1I9NcUOytTuOVFDuN3dz17WUqHvSVNGGjvvpj+55hyVgMHUvmunza2LcElAz4Rvqi/bxSsdrRZEAqWB3X4KDQwYhj2YN/YHQ7OjY7nHCWiIb5b/fvgWVZxz3SEiArYI8CDsmGJ8RbghNXAK2dL2JIY2iSIBSiu6RBFu7Y/g9ioBH4BHgtcj2ikzDbKqA3sibbO760TsGQNwYSnpBZuJQjF8CaotgAwSiaL1fKnMDqW09CaIGlHpFMuJMGmMtlajTBXg0wdaeh+iObH6HVFAfupbS/17zPrR3TQLm1Mw2JysVSQKUUmztirGvP0HIa3s+qQSdSBtONKXCYF3HrRgqesQBiBiHTfA1Mw1heUPjlIAixAHVgWqObzi+qFLQG5G80RXHowuCHpGcEJvyitzZSE3AcHwvb3Tdd+QBSHQ6BnPMgSRN5BkTVnn+DgwdZDA2OOGbOueYs/O2M9Y/iWJjZ4xoQlHqM4crPRbpmsJjvVLLHryxRqXY2/crDo+8dEQBiBqdeCwV5NHM13ulz4ooeG7o6Y+fBUBNSTXLm89gWdNSZlRNp7lsCrUlNYS8oZyD7s5y7vQV3PFCcaeT7OyN0z5gMLvag0dLzd90rsxzvrXJnqu8sfM2lk9djVcrPUIAdKSidGGqR5G220Z6OnpUDnaNdPPb7U/y2+1PZhyrKalmWdPJLK4/lrk1s5lW0UJ9sJ5yfxma0NCFzrSKFo6tW8jGzteL9qDDMYPXOiIsqisj6NUIJ6Qt7slVuzgwsftgzDjElsPf5LiGfysq4xWSaKKbcKw9+TI8O1Ob7gWlATCx9wt3jfTw1M41PLVzTZa0rM6UsiamVbQwGBsu6qaohoLNnXFihsKvC8IJk+HmVEaRfKlQco9Pa2KtAg4Or2Hy8IdoCH1wXKxOyGHCiUMMxnbRG9nE4ZEXGIq1JT0yn2O/N4+WOSifvkbsEFB1JMRRqgRt/fto6993RMR9S3eMLV1xFjf4GIk7XrYr3Lu12NxQKrWNy5vdX6cqcDw+vSonow0ZJmJ0MhTbQ190E50jLzAU25FU206t59ryU+Bwj639enJKADwNzOE9WMIJxfpDUU5tDjAQk4QTKjUbTbik3JqzL5JLJROyj23d32Bh3XeQxIgmuhiOt9EXfZ2e8Iv0RV/Paiftl1Y4zY2mud9AYu8RUe7X6ItII2LIDflswCPAF9+LAMQNxfP7I1w6O4RXF0TSXhLkDghx7cMsgM7wc/y5fXFSNdlxkd1703t0+nVFjjq6BsNxRVOph5294Y3DMfWDPIEYm5Ximffqa2Pb++Ns6IyZYwTCnNDl3DHFyVyXR2Qv3k47LoTIIC3lz7uiXN3OPdm/WemPqAGNpR6i5lqH/3PnqVXbcgIwcmNnVMEtCnrz7yPyj0lRA14+EEkuCzKy7CNt/s+y9X0Wicn5ZieRZYNW4QZW00y1WOnTmFnl5W/tkbW6Jp6El3O/yM0Su9eB64CfA6H3mhp6YX+ETw0lCOipvFM6s1IL5ty8cxpmJd2uq11PCCuV4pCSTIdDEY4rWsq9TCn38Pudw+s6hhP/dPuyHRm7A2a4nZGbDhsKnlJwsYLN7zUp6I0avHYwRsjreJU6uKdqpfFMCQfZVbRM1SOSM6aFg9yjcR4B9UGdEycH8OpCPbJlcPWGjujFty/bkXVlt8g1F8h3b52O+erVjwJXAie+F6RAF/DBaSXcdVo1vRFp7t4o3BnZ9HchOA2tvbLdeY6WEb+mjK3I+C4YjMnIrt74pv2Die/v7ov/4fHz9g7kzBCPNhnLe0+tD1gMnAdMArxk2qt/mKIJmFvrC127sLwlIZVKmPMURbo3k/wti+eSLid62kHn9pOOOEsTAqULEekKGy++NZj4ycObBnbHb+7KO09yVADeL0e4w7zPgvcBOKrL/wO62TnsQCc8tAAAAABJRU5ErkJggg==", Base64.DEFAULT)));
		titleLayout.addView(iconView);

		TextView titleView = new TextView(this);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setLayoutParams(textParams);
		// The title text is resource id 0 of the Resource helper.
		titleView.setText(Resource.getString(this, 0));
		titleView.setTextSize(titleSize);
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setPadding(dpToPx(5), 0, 0, 0);
		titleLayout.addView(titleView);

		titleContainer.addView(titleLayout);
		linearLayout.addView(titleContainer);

		// Only the content area scrolls; the title bar stays fixed above it.
		ScrollView scrollView = new ScrollView(this);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		scrollView.setLayoutParams(scrollParams);

		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		// Subclasses look up this tag to add their rows, hints and buttons; createMainLayout
		// itself leaves the layout empty.
		contentLayout.setTag("content");
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15),
				dpToPx(15));

		scrollView.addView(contentLayout);
		linearLayout.addView(scrollView);
		return linearLayout;
	}

	/**
	 * Defaults for the view factories. onCreate overwrites all six with tablet or phone values,
	 * and from then on iconSize, inputTilte and buttonPading hold pixels while the three text
	 * sizes stay in scaled-pixel units.
	 */
	protected int titleSize = 20;
	protected int textSize = 18;
	protected int hintSize = 16;
	protected int iconSize = 100;
	protected int inputTilte = 260;
	protected int buttonPading = 30;

	/**
	 * Builds a full-width button whose id is also the key of its label text. It uses the activity
	 * as focus listener, so controller navigation highlights it the same way a touch does.
	 */
	final Button getButton(int id) {
		Button button = new Button(this);
		LinearLayout.LayoutParams layoutParams = createMarginLinearParams(0,
				dpToPx(10), 0, dpToPx(5));
		button.setLayoutParams(layoutParams);
		button.setId(id);
		button.setText(Resource.getString(this, id));
		button.setTextSize(textSize);
		button.setTextColor(Color.parseColor("#FFFFFF"));
		button.setBackgroundColor(Color.parseColor("#0EA7FF"));
		button.setOnFocusChangeListener(this);
		button.setPadding(0, buttonPading, 0, buttonPading);
		// Gives touch feedback by swapping colours on press and on release or cancel, using the
		// same pair of colours as onFocusChange.
		button.setOnTouchListener(new OnTouchListener() {
			public final boolean onTouch(View view, MotionEvent motionEvent) {
				if (view instanceof Button) {
					Button button = (Button) view;
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						button.setBackgroundColor(Color.parseColor("#76CD00"));
					} else if (motionEvent.getAction() == MotionEvent.ACTION_UP
							|| motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
						button.setBackgroundColor(Color.parseColor("#0EA7FF"));
					}
				}
				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs.
				return false;
			}
		});
		return button;
	}

	/**
	 * Taken from the controller service in onCreate; onControllerKeyDown uses it to show and hide
	 * the pointer.
	 */
	protected CursorService mCursorService;

	/**
	 * The order matters here. The window feature must be requested before any content view is set.
	 * Density must be known before the size fields are computed with dpToPx. The size fields must
	 * be set before subclasses build views after calling super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND,
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		// The controller service is registered before the intent is checked. On the early finish()
		// path, onDestroy still unregisters it, because the field is already set.
		mControllerService = (IControllerInternalService) Controller
				.getControllerService();
		mControllerService.getStickSimService().startStickSim();
		mControllerService.setKeyListener(this);
		mControllerService.setControllerServiceListener(this);
		// A registration failure is only printed; startup continues with the same service object.
		try {
			mControllerService.register(this);
		} catch (ControllerServiceException e) {
			e.printStackTrace();
		}
		if (intent != null) {
			PaymentClient client = intent
					.getParcelableExtra("client");
			// Without a client extra the activity closes. The return skips cursor setup, density
			// and sizes, so subclasses should check isFinishing() before building views.
			if (client == null) {
				Log.e("brisato", "client is null!");
				finish();
				return;
			}
			clientKey = client.getKey();
		}

		// The cursor image is decoded from the Base64 constant PaymentUtil.arrow.
		mCursorService = mControllerService.getCursorService();
		mCursorService
				.setCursorBitmap(PaymentUtil
						.Bytes2Bimap(Base64
								.decode(PaymentUtil.arrow,
								Base64.DEFAULT)));

		display = getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		density = displayMetrics.density;
		Log.v(TAG, "DENSITY: " + density +" isTablet: " + isTablet());
		// On tablets a density below 2.0 is set to 1.5, raising it from 1.0 or lowering it from
		// 1.75. With 1.5, iconSize is 48 dp, giving 72 px, and inputTilte is 100 dp, giving 150
		// px. Densities of 2.0 and above are kept, so 2.0 gives 96 px and 200 px.
		if(isTablet()){
			if(density<2.0f){
				density = 1.5f;
			}
			titleSize = 32;
			textSize = 24;
			hintSize = 22;
			iconSize = dpToPx(48);
			inputTilte = dpToPx(100);
			buttonPading = dpToPx(10);
		}else{
			titleSize = 22;
			textSize = 18;
			hintSize = 16;
			iconSize = dpToPx(40);
			inputTilte = dpToPx(80);
			buttonPading = dpToPx(10);
		}

		// D-pad mode starts only after the other controller setup.
		mControllerService.getDpadService().startDpadMode(0);
	}
	
	

	/**
	 * Controller input is disabled while the activity is in the background and re-enabled in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mControllerService != null)
			mControllerService.setEnable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mControllerService != null)
			mControllerService.setEnable(true);
		// Keep-screen-on is set again on each resume; nothing in this class clears it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * This callback is shared by buttons and EditText fields. Only buttons change colour, but any
	 * view that gains focus becomes currentId. Losing focus leaves currentId unchanged.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view instanceof Button) {
			Button btn = (Button) view;
			if (hasFocus) {
				btn.setBackgroundColor(Color.parseColor("#76CD00"));
			} else {
				btn.setBackgroundColor(Color.parseColor("#0EA7FF"));
			}
		}
		if (hasFocus) {
			currentId = view.getId();
		}
	}

	@Override
	public void onControllerServiceReady(boolean isReady) {

	}

	/**
	 * Only the START key is handled. It toggles the on-screen cursor, creating it with argument 0
	 * when hidden. Every other key is ignored here.
	 */
	@Override
	public void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent e) {
		// the START key toggles the on-screen cursor
		if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
			if (mCursorService.isCursorShow()) {
				mCursorService.hideCursor();
			} else {
				mCursorService.createCursor(0);
			}
		}
	}

	@Override
	public void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent e) {

	}

	/**
	 * Empty hook called after registerPaymentService; subclasses override it to begin payment work
	 * once the service is ready.
	 */
	@Override
	public void onPaymentServiceReady(boolean isReady) {

	}

	/**
	 * Hides the soft keyboard attached to the given view's window. The view must be attached,
	 * because its window token is passed to the input method manager.
	 */
	protected void hideInputMethod(Context ctx, View view) {
		InputMethodManager m = (InputMethodManager) ctx
				.getSystemService(INPUT_METHOD_SERVICE);

		m.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * Callable only after onCreate has set clientKey; with no key it neither creates nor registers
	 * the service. The listener is set before registerService so the readiness callback has a
	 * target.
	 */
	protected void registerPaymentService() {
		if (clientKey != null) {
			mPaymentService = BrisatoPayment.getPaymentService();
			mPaymentService.setPaymentServiceListener(this);
			mPaymentService.registerService(clientKey, this);
		}
	}

	/**
	 * Each service is released only if it was created, so a payment service that was never
	 * registered is skipped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPaymentService != null) {
			mPaymentService.unregisterService();
		}
		if (mControllerService != null) {
			mControllerService.unregister();
		}

	}

	/**
	 * Gives the controller service the first chance at joystick and other generic motion events;
	 * only events it does not handle reach normal view dispatch.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent motionevent) {
		if (mControllerService != null
				&& mControllerService.handleExternalInput(motionevent)) {
			return true;
		} else {
			return super.dispatchGenericMotionEvent(motionevent);
		}
	}

	/**
	 * Key events also go to the controller first. A key it consumes never reaches focused views or
	 * onKeyDown handlers.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent) {
		if (mControllerService != null
				&& mControllerService.handleExternalInput(keyevent)) {
			return true;
		} else {
			return super.dispatchKeyEvent(keyevent);
		}
	}
}
