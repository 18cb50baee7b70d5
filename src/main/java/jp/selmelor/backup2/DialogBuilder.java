/*
 * Collects the settings for an alert or progress dialog in mutable fields, which a caller fills in
 * before a dialog is built from them. Text setters load strings through AndroidServices, so
 * localization overrides apply. The has* checks report which parts are set, treating null, zero or
 * NO_GRAVITY as unset. Item labels come from an array resource, a plain array, or the toString of
 * each list element. Each button setter records a listener together with a flag, so a button can
 * be shown without any listener.
 */
package jp.selmelor.backup2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import jp.selmelor.R;
import jp.selmelor.util.AndroidServices;

public final class DialogBuilder {

    final Context context;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the builder must
     * be created on a thread that has a Looper, such as the main thread.
     */
    private final Handler handler = new Handler();

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public View contentView = null;
    public boolean cancelable = false;

    Drawable icon = null;
    String title = null;
    CharSequence message = null;
    String tag = null;
    EditText inputField = null;
    CheckBox checkBox = null;

    BaseAdapter adapter = null;
    CharSequence[] items = null;
    private List<?> itemList = null;
    /**
     * selectedIndex uses null as its unset value, while checkedIndex starts at -1 rather than
     * null, so hasCheckedIndex is already true on a new builder.
     */
    Integer selectedIndex = null;
    Integer checkedIndex = -1;
    boolean[] checkedItems = null;

    int gravity = Gravity.NO_GRAVITY;
    public View footerView = null;

    public int positiveTextRes = android.R.string.ok;
    public int negativeTextRes = android.R.string.cancel;
    public int neutralTextRes = R.string.Default;

    boolean hasPositive = false;
    boolean hasNegative = false;
    boolean hasNeutral = false;
    boolean hasMessageLink = false;

    DialogInterface.OnClickListener positiveListener = null;
    DialogInterface.OnClickListener negativeListener = null;
    DialogInterface.OnClickListener neutralListener = null;
    DialogInterface.OnClickListener itemsListener = null;

    public DialogInterface.OnDismissListener onDismissListener = null;
    DialogInterface.OnCancelListener onCancelListener = null;
    AdapterView.OnItemClickListener onItemClickListener = null;

    int iconResId = 0;
    boolean showProgress = false;

    public boolean lollipopStyle = false;

    boolean indeterminate = false;
    boolean cancelableFlag = true;
    boolean cancelableOnTouchOutside = true;
    boolean titleVisible = true;

    boolean hasCheckbox = false;
    public boolean dismissOnClick = true;
    boolean inverted = false;
    boolean multiChoice = false;
    boolean singleChoice = false;

    private boolean building = false;
    Object extra = null;

    public AlertDialog dialog = null;
    ProgressDialog progressDialog = null;
    int progressValue = 0;

    public final void setContentLayout(int layoutResId) {
        // Inflated with no parent, so the view stays detached until a dialog adds it.
        this.contentView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public final boolean hasContentView() {
        return this.contentView != null;
    }

    public final void setTitle(int titleResId) {
        this.title = AndroidServices.getLocalizedString(titleResId);
    }

    public final boolean hasTitle() {
        return this.title != null;
    }

    public final void setMessage(int messageResId) {
        this.message = AndroidServices.getLocalizedString(messageResId);
    }

    public final void setMessageFormat(int messageResId, String format) {
        this.message = AndroidServices.getFormattedString(messageResId, format);
    }

    /**
     * args must hold at least one element, because args[0] is read before anything else; the
     * caller's array is changed in place.
     */
    public final void setMessageArgs(int messageResId, Object... args) {
        // Resource ids given as the first two arguments are replaced by their strings
        if (args[0] instanceof Integer) {
            // Replacement stops at the first non-Integer among the first two slots. With (idA,
            // "x", idB), only idA becomes a string, and idB is passed on as a number.
            for (int i = 0; i < 2 && i < args.length && args[i] instanceof Integer; i++) {
                int resId = (int) args[i];
                args[i] = AndroidServices.getLocalizedString(resId);
            }
        }
        this.message = AndroidServices.getFormattedString(messageResId, args);
    }

    /**
     * Parses the message resource as HTML and gives each URL link the one clickableSpan, so clicks
     * on link text reach that span instead of opening the URL.
     */
    public final void setMessageLink(int messageResId, ClickableSpan clickableSpan) {
        hasMessageLink = true;
        String messageHtml = AndroidServices.getLocalizedString(messageResId);
        CharSequence sequence;
        // API 24 and later take an explicit parse mode; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(messageHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            sequence = Html.fromHtml(messageHtml);
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            // The new span copies the link's start, end and flags so it covers the same text.
            strBuilder.setSpan(clickableSpan, strBuilder.getSpanStart(span), strBuilder.getSpanEnd(span), strBuilder.getSpanFlags(span));
            strBuilder.removeSpan(span);
        }
        this.message = strBuilder;
    }

    public final boolean hasMessage() {
        return this.message != null;
    }

    public final void setAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        this.adapter = adapter;
        this.onItemClickListener = listener;
    }

    public final boolean hasAdapter() {
        return adapter != null;
    }

    public final void setItemsFromResource(int arrayResId, DialogInterface.OnClickListener listItemListener) {
        this.items = AndroidServices.getStringArray(arrayResId);
        this.itemsListener = listItemListener;
    }

    public final void setItems(CharSequence[] items, DialogInterface.OnClickListener listItemListener) {
        this.items = items;
        this.itemsListener = listItemListener;
    }

    /**
     * Keeps the original list in itemList next to the string labels; a null element throws
     * NullPointerException at toString.
     */
    public final void setItemList(List<?> items, DialogInterface.OnClickListener listItemListener) {
        itemList = items;
        this.items = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            this.items[i] = items.get(i).toString();
        }
        this.itemsListener = listItemListener;
    }

    /**
     * Sets no item listener, so any listener stored by an earlier items call stays in place;
     * checkedItems is stored as given.
     */
    public final void setMultiChoiceItems(List<?> items, boolean[] checkedItems) {
        itemList = items;
        this.items = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            this.items[i] = items.get(i).toString();
        }
        this.checkedItems = checkedItems;
    }

    public final boolean hasItems() {
        return this.items != null;
    }

    public final boolean hasSelectedIndex() {
        return this.selectedIndex != null;
    }

    public final boolean hasCheckedIndex() {
        return this.checkedIndex != null;
    }

    public final void setFooterLayout(int footerLayoutResId) {
        this.footerView = LayoutInflater.from(context).inflate(footerLayoutResId, null);
    }

    public final boolean hasGravity() {
        return this.gravity != Gravity.NO_GRAVITY;
    }

    /**
     * Requires both the flag and API 21 or later, so setting lollipopStyle has no effect on older
     * releases.
     */
    public final boolean isLollipopStyle() {
        return this.lollipopStyle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public final void setPositiveButton(DialogInterface.OnClickListener buttonListener) {
        this.positiveListener = buttonListener;
        this.hasPositive = true;
    }

    /**
     * Clears any earlier negative listener, so the negative button is shown with no listener
     * attached.
     */
    public final void setNegativeButton() {
        this.negativeListener = null;
        this.hasNegative = true;
    }

    public final void setNeutralButton(DialogInterface.OnClickListener buttonListener) {
        this.neutralListener = buttonListener;
        this.hasNeutral = true;
    }

    /**
     * Zero marks "no icon", since Android never assigns zero as a resource id.
     */
    public final boolean hasIconRes() {
        return iconResId != 0;
    }

}
