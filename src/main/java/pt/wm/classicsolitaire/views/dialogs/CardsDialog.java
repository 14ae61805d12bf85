/*
 * Shows a full-screen modal where the player picks a card face design or a card back design from a
 * grid. Face designs appear as the King of Hearts and back designs as their back image.
 * buildLayout sets the content and waits until the grid has a width before calling
 * buildCardSection. That method sets the columns and the adapter, and stores a shrink size in
 * _itemViewSize, which CardAdapter reads when it binds each cell. Tapping a cell that is not the
 * current theme writes it to ThemeManager, rebinds the grid and tells the delegate. Closing runs a
 * fade-out, and the real Dialog.cancel is posted when that fade-out ends.
 */
package pt.wm.classicsolitaire.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.walkme.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.classes.manager.ThemeManager;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.OptAnimationLoader;
import pt.wm.classicsolitaire.classes.utils.Utils;
import pt.wm.classicsolitaire.game.CardRank;
import pt.wm.classicsolitaire.game.CardSuit;

public class CardsDialog extends Dialog implements SuperDialog, View.OnClickListener {
    /**
     * One selectable grid entry: isFront decides whether frontTheme or backTheme is the meaningful
     * field, and image is the drawable resource shown in the cell.
     */
    private static class CardTheme {
        int frontTheme = -1;
        String backTheme = "";
        boolean isFront = true;
        public int image;

        /**
         * Adds every front theme first, then every back theme. The grid has one column per front
         * theme, so the fronts fill exactly the first row and the backs wrap below it; for
         * example, 4 fronts and 3 backs give a row of 4 and a row of 3.
         */
        static ArrayList<CardTheme> build() {
            ArrayList<CardTheme> cards = new ArrayList<>();
            int i;
            for (i = 0; i < ThemeManager.THEMES.length; i++) {
                CardTheme theme = new CardTheme();
                theme.isFront = true;
                theme.frontTheme = ThemeManager.THEMES[i];
                theme.image = ThemeManager.getCardFront(CardRank.KING.getValue(), CardSuit.HEARTS.getValue(), theme.frontTheme);
                cards.add(theme);
            }
            for (i = 0; i < ThemeManager.THEMES_BACK.length; i++) {
                CardTheme theme = new CardTheme();
                theme.isFront = false;
                theme.backTheme = ThemeManager.THEMES_BACK[i];
                theme.image = ThemeManager.getCardBack(theme.backTheme);
                cards.add(theme);
            }
            return cards;
        }

        /**
         * Compares against ThemeManager's live values on every call, so after a selection the
         * highlight and enabled state follow the new theme when the adapter rebinds. Fronts
         * compare int ids, while backs compare strings with equals.
         */
        boolean isCurrentTheme() {
            return (isFront && ThemeManager.getCardTheme() == frontTheme) || (!isFront && ThemeManager.getBackCardTheme().equals(backTheme));
        }
    }

    /**
     * Static, so it is shared by all instances. It turns true in the constructor, before the
     * dialog is shown, and false in dismiss or once the fade-out has closed the window.
     */
    static boolean isOpen = false;
    /**
     * -1 means not measured yet, 0 means cells keep the default popupItemSize dimension, and a
     * positive value is the pixel width forced onto each cell's button.
     */
    private int _itemViewSize = -1;

    private View _rootView;
    private CardsInterface _delegate;
    private SuperActivity _superActivity;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    /**
     * The host activity supplies the context used for inflation, resources and animations, and
     * onCardsChanged is called after each theme change.
     */
    interface CardsInterface {
        Activity getActivity();

        void onCardsChanged();
    }

    public CardsDialog(CardsInterface delegate) {
        super(delegate.getActivity(), R.style.modalDialogStyleMatchParent);
        isOpen = true;

        _delegate = delegate;

        // Window features must be requested before content is set, which first happens in
        // onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Back presses and outside taps do nothing, so the close and OK buttons are the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Loaded here so that cancel() always has mModalOutAnim and onStart always has
        // mModalInAnim ready.
        initAnimations(_delegate.getActivity());
    }

    @Override
    public void doOnRotationChanges() {
        // Resetting to -1 and rebuilding throws away the old measurement, so the sizes are
        // computed again for the new orientation once the grid is laid out.
        _itemViewSize = -1;
        buildLayout();
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_items;
    }

    @Override
    public void showDialog(Activity activity) {
        // The window is kept unfocusable while shown so the activity's system UI visibility can be
        // copied onto the dialog first, and it is then made focusable again so the dialog can take
        // input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Registration happens only for a SuperActivity; _superActivity is also where
        // buildCardSection gets the screen size.
        if (activity != null && activity instanceof SuperActivity) {
            _superActivity = (SuperActivity) activity;
            _superActivity.registerDialog(this);
        }
    }

    @Override
    public void cancel() {
        // The window is not closed here: the fade-out starts, and its end listener calls the base
        // cancel. Unregistering happens right away.
        if (_rootView != null) {
            _rootView.startAnimation(mModalOutAnim);
        }
        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }
    }

    @Override
    public void dismiss() {
        // Closes at once with no animation or sound, unlike cancel.
        super.dismiss();

        if (_superActivity != null) {
            _superActivity.unRegisterDialog(this);
        }

        isOpen = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs during the first show(), so the views exist by the time onStart starts the fade-in.
        buildLayout();

        WMAnalyticsManager.logScreen("CardsDialog");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Plays the open sound and fade-in each time the dialog starts, and only when buildLayout
        // has set _rootView.
        if (_rootView != null) {
            MediaUtils.play(MediaUtils.SoundType.OPEN_MENU);
            _rootView.startAnimation(mModalInAnim);
        }
    }

    @SuppressLint("SetTextI18n")
    private void buildLayout() {
        // Replaces the whole content, so a rebuild after rotation also replaces the button
        // listeners and the grid.
        setContentView(getLayoutId());
        _rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        _rootView.findViewById(R.id.closeButton).setOnClickListener(this);
        _rootView.findViewById(R.id.okButton).setOnClickListener(this);

        TextView titleTextView = _rootView.findViewById(R.id.popupTitleTextView);
        titleTextView.setText(App.getLocalizedString(R.string.cards));
        final GridView cardsGridView = findViewById(R.id.itemsGridview);

        // Sizes can only be computed once the grid has been laid out
        if (cardsGridView.getWidth() > 0) {
            buildCardSection();
        } else {
            // Grid passes that still report width 0 keep the listener. The first pass with a width
            // removes it, so buildCardSection runs only once per buildLayout.
            cardsGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (cardsGridView.getWidth() > 0) {
                        cardsGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        buildCardSection();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.closeButton:
                // Both buttons only close the dialog; nothing is waiting to be confirmed, because
                // a tap in the grid applies its theme immediately.
                case R.id.okButton:
                    cancel();
                    break;
                default:
                    break;
            }
        }
    }

    private void initAnimations(Context context) {
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_fade_out);

        // The base cancel is called through CardsDialog.super so that it skips this class's
        // cancel, which would start the fade-out again.
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (_rootView != null) {
                    // Posted to the root view so the window is closed outside the animation
                    // callback. Any exception from the base cancel is printed, and isOpen is still
                    // cleared.
                    _rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaUtils.play(MediaUtils.SoundType.CLOSE_MENU);
                            try {
                                CardsDialog.super.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CardsDialog.isOpen = false;
                        }
                    });
                }
            }
        });
    }

    private void buildCardSection() {
        GridView cardsGridView = findViewById(R.id.itemsGridview);
        cardsGridView.setNumColumns(ThemeManager.THEMES.length);
        // The adapter reads _itemViewSize as it binds each cell, so the value computed below
        // decides each cell's width.
        cardsGridView.setAdapter(new CardAdapter(CardTheme.build()));
        cardsGridView.setFocusable(false);


        // Inflates one item off-screen only to measure its natural width and height; the view is
        // never added to the grid.
        View itemView = LayoutInflater.from(_delegate.getActivity()).inflate(R.layout.item_to_select, cardsGridView, false);
        Point itemSize = Utils.measureView(_delegate.getActivity(), itemView);
        Point screenSize = new Point();
        _superActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        float paddingV = cardsGridView.getPaddingTop() + cardsGridView.getPaddingBottom();
        float paddingH = cardsGridView.getPaddingLeft() + cardsGridView.getPaddingRight();
        float itemH = itemSize.y;
        float itemW = itemSize.x;
        float spacingV = cardsGridView.getVerticalSpacing();
        float spacingH = cardsGridView.getHorizontalSpacing();
        // Needed height for two rows: for example, items 150 tall with padding 20 and spacing 10
        // give 2*150+20+10 = 330.
        float hSize = 2 * itemH + paddingV + spacingV;
        // Needed width for one column per front theme: for example, 4 themes, items 100 wide,
        // padding 20 and spacing 10 give 400+20+30 = 450.
        float wSize = ThemeManager.THEMES.length * itemW + paddingH + ((ThemeManager.THEMES.length - 1) * spacingH);

        float marginTop = findViewById(R.id.itemsContainer).getY();
        float okButtonY = findViewById(R.id.okButton).getY();
        float bottomBarBottom = findViewById(R.id.bottomBarContainer).getY() + findViewById(R.id.bottomBarContainer).getHeight();
        // Distance from the top of the OK button to the bottom of the bottom bar, which is
        // reserved below the grid.
        float marginBottom = bottomBarBottom - okButtonY;

        // Screen height minus the space above the items, the space reserved at the bottom, twice
        // the vertical padding, one row gap and two small margins.
        float hAvailableSize = (screenSize.y - marginTop - marginBottom - 2 * paddingV - spacingV) - 2 * _delegate.getActivity().getResources().getDimensionPixelSize(R.dimen.marginPaddingSmall);
        float wAvailableSize = cardsGridView.getWidth() - paddingH - ((ThemeManager.THEMES.length - 1) * spacingH);

        // Shrink the items when two rows don't fit vertically or the columns don't fit horizontally
        if (hSize >= hAvailableSize) {
            // Targets 95% of the available height split over two rows, then turns that height into
            // a width using the item's aspect ratio. For example, 800 available gives 380, and a
            // 100x150 item becomes (100/150)*380 = 253 wide. Height is checked first, so it wins
            // when both overflow.
            float resize = hAvailableSize * .95f / 2;
            _itemViewSize = (int) (((float) itemSize.x / (float) itemSize.y) * resize);
        } else if (wSize >= wAvailableSize) {
            // For example, 430 available over 4 columns gives 430*0.95/4 = 102.
            _itemViewSize = (int) (wAvailableSize * .95f / ThemeManager.THEMES.length);
        } else {
            _itemViewSize = 0;
        }
    }

    /**
     * Binds the CardTheme list to item_to_select cells and handles the taps on them.
     */
    private class CardAdapter extends BaseAdapter implements View.OnClickListener {

        final ArrayList<CardTheme> _cards;
        final LayoutInflater _inflater;

        CardAdapter(ArrayList<CardTheme> cards) {
            _cards = cards;
            _inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return _cards == null ? 0 : _cards.size();
        }

        @Override
        public CardTheme getItem(int position) {
            return _cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled cells through the ViewHolder tag. The inner button is made non-clickable
         * so taps reach the cell's own listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CardTheme item = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.item_to_select, parent, false);
                holder = new ViewHolder();
                holder.cardButton = convertView.findViewById(R.id.itemButton);
                holder.cardButton.setClickable(false);
                convertView.setTag(holder);
                convertView.setOnClickListener(this);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.theme = item;
            holder.cardButton.setImageResource(item.image);
            holder.position = position;
            // The current theme's cell is disabled and gets the coloured stroke, so it cannot be
            // chosen again; every other cell gets a transparent stroke.
            holder.cardButton.setEnabled(!item.isCurrentTheme());
            convertView.setEnabled(!item.isCurrentTheme());
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.TRANSPARENT);
            gd.setStroke(App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke), item.isCurrentTheme() ? App.getMyResources().getColor(R.color.flagStrokeColor) : Color.TRANSPARENT);

            float size;
            // With 0 the button keeps its layout width, and the dimension is used only for the
            // corner radius. Otherwise the measured width is forced onto the button.
            if (_itemViewSize == 0) {
                size = _delegate.getActivity().getResources().getDimensionPixelSize(R.dimen.popupItemSize);
            } else {
                size = _itemViewSize;
                holder.cardButton.getLayoutParams().width = (int) size;
                holder.cardButton.setLayoutParams(holder.cardButton.getLayoutParams());
            }

            // For example, a size of 140 gives a corner radius of 20.
            gd.setCornerRadius(size / 7);
            // The padding matches the stroke width so the image sits inside the border.
            holder.cardButton.setPadding(
                    App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
                    App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
                    App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
                    App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke));

            holder.cardButton.setBackground(gd);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Cells carry a ViewHolder tag only when created in getView, so views without a tag
            // are ignored.
            if (v != null && v.getTag() != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                try {
                    CardTheme theme = holder.theme;
                    if (!theme.isCurrentTheme()) {
                        if (theme.isFront) {
                            // The analytics event carries the theme being replaced, because it is
                            // sent before the setter runs.
                            WMAnalyticsManager.sendEvent("change_card_model", ThemeManager.getCardThemeName(ThemeManager.getCardTheme()));
                            ThemeManager.setCardTheme(theme.frontTheme);
                        } else {
                            WMAnalyticsManager.sendEvent("change_card_back", ThemeManager.getBackCardTheme());
                            ThemeManager.setBackCardTheme(theme.backTheme);
                        }
                        // Rebinding moves the border and the disabled state to the new choice; the
                        // delegate hears about the change afterwards.
                        notifyDataSetChanged();
                        if (_delegate != null) {
                            _delegate.onCardsChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Stored as each cell's tag; theme is what the click handler applies.
         */
        class ViewHolder {
            int position;
            ImageButton cardButton;
            CardTheme theme;
        }
    }
}
