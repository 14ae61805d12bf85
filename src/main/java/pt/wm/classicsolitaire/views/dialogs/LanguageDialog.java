/*
 * Shows a full-screen, non-cancellable grid of flag buttons for choosing the game language. The
 * constructor loads the open and close animations. Showing the dialog builds its layout, which
 * waits until the grid has a width and then sizes the flags to fit the screen. Tapping a flag maps
 * its short code to a locale-style code, stores it through PreferencesManager, tells the delegate
 * and starts the close. cancel plays the fade-out first and only cancels the window when that
 * animation ends, while dismiss closes at once; both paths end by clearing the static isOpen flag
 * that the constructor sets.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.App;
import pt.wm.classicsolitaire.classes.SuperActivity;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.utils.MediaUtils;
import pt.wm.classicsolitaire.classes.utils.MediaUtils.SoundType;
import pt.wm.classicsolitaire.classes.utils.OptAnimationLoader;
import pt.wm.classicsolitaire.classes.utils.Utils;

public class LanguageDialog extends Dialog implements SuperDialog, View.OnClickListener {
  /**
   * Static, so one flag covers all instances: set in the constructor and cleared by dismiss or at
   * the end of the fade-out.
   */
  static boolean             isOpen               = false;
  private final LanguageInterface _delegate;
  /**
   * Flag button width in pixels, chosen by buildLanguageSection and read by the adapter when it
   * binds views. It is -1 until computed or when there are no languages, 0 to keep the layout's
   * own width, and a positive value to override that width.
   */
  private       int           _itemViewSize        = -1;
  private       AnimationSet  mModalInAnim;
  private       AnimationSet  mModalOutAnim;
  /**
   * The window's content frame, looked up again on each buildLayout. Both animations run on it,
   * and cancel and onStart check it before animating.
   */
  private       View          _rootView;
  /**
   * Set by showDialog only when the host activity is a SuperActivity; used to unregister the
   * dialog and to read the screen size.
   */
  private SuperActivity _superActivity;

  /**
   * Needs a delegate whose getActivity already returns the host, because the dialog's context and
   * both animations come from it. The title feature is dropped here, before any content is set,
   * because requestFeature must come before setContentView.
   */
  public LanguageDialog(LanguageInterface delegate) {
    // Dialog style
    super(delegate.getActivity(), R.style.modalDialogStyleMatchParent);

    isOpen = true;

    _delegate = delegate;

    // Dialog window - request feature
    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    // Dialog window - set flags
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


    //Dialog not closeable
    this.setCancelable(false);
    // Back presses and outside taps cannot close it; from inside the dialog only the buttons or a
    // flag choice lead to cancel.
    this.setCanceledOnTouchOutside(false);

    // init Animations
    initAnimations(_delegate.getActivity());

  }


  /**
   * Re-inflates the layout, so the grid and flag sizes are worked out again for the new
   * orientation.
   */
  @Override
  public void doOnRotationChanges() {
    buildLayout();
  }

  @Override
  public int getLayoutId() {
    return R.layout.popup_items;
  }

  @Override
  public void showDialog(Activity activity) {
    // set immersive full-screen mode
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    // The window is shown while not focusable, then takes the activity's system UI visibility
    // flags, and only then becomes focusable. This order lets the dialog adopt the activity's
    // full-screen state before it can take focus.
    super.show();
    this.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    // register this dialog
    if(activity != null && activity instanceof SuperActivity) {
      // Only a SuperActivity host is registered; with any other host _superActivity stays null and
      // the later unregister calls are skipped.
      _superActivity = (SuperActivity) activity;
      _superActivity.registerDialog(this);
    }
  }

  /**
   * Only starts the fade-out; the window is actually cancelled and isOpen cleared in the out
   * animation's listener. Unregistering happens right away, before the animation finishes.
   */
  @Override
  public void cancel() {
    if(_rootView != null){
      _rootView.startAnimation(mModalOutAnim);
    }

    if(_superActivity != null) {
      _superActivity.unRegisterDialog(this);
    }
  }

  /**
   * Closes immediately, with no fade-out and no close sound, then unregisters and clears isOpen.
   */
  @Override
  public void dismiss() {
    super.dismiss();

    if(_superActivity != null) {
      _superActivity.unRegisterDialog(this);
    }

    isOpen = false;
  }


  /**
   * Runs during the first show, so the layout and the root view exist before onStart plays the
   * open animation.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    buildLayout();

    // log analytics
    WMAnalyticsManager.logScreen("LanguageDialog");
  }

  /**
   * Plays the open sound and the fade-in on each start, provided buildLayout has found the root
   * view.
   */
  @Override
  public void onStart() {
    super.onStart();
    // root view animation
    if(_rootView != null) {
      // animation sound
      MediaUtils.play(SoundType.OPEN_MENU);

      // show Animation
      _rootView.startAnimation(mModalInAnim);
    }
  }


  /**
   * Inflates the content, wires the buttons and sets the title, then builds the flag grid. The
   * grid has zero width before the first layout pass, and the sizing needs real widths and
   * positions, so the build waits on a global layout listener until the width is positive.
   */
  @SuppressLint("SetTextI18n")
  private void buildLayout() {
    setContentView(getLayoutId());

    _rootView =  this.getWindow().getDecorView().findViewById(android.R.id.content);

    // buttons listeners
    _rootView.findViewById(R.id.closeButton).setOnClickListener(this);
    _rootView.findViewById(R.id.okButton   ).setOnClickListener(this);

    // set title
   ((TextView)_rootView.findViewById(R.id.popupTitleTextView)).setText(App.getLocalizedString(R.string.language));

    final GridView languagesGridView = findViewById(R.id.itemsGridview);
    if (languagesGridView.getWidth() > 0) {
      buildLanguageSection();
    }
    else{
      languagesGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if(languagesGridView.getWidth()>0){
            // The listener is removed only once a positive width is seen, so later layout passes
            // do not rebuild the grid.
            languagesGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            buildLanguageSection();

          }
        }
      });
    }

  }

  /**
   * Handle button clicks
   */
  @Override
  public void onClick(View view) {
    // OK and close act the same way: both start the animated cancel. The language itself is chosen
    // by tapping a flag.
    if(view != null) {
      int id = view.getId();
      switch (id) {
        case R.id.okButton:
        case R.id.closeButton:
          this.cancel();
          break;
      }
    }
  }

  /**
   * Init animations to be used when opening and closing
   */
  private void initAnimations(Context activity) {
    // The casts require the animation resources to load as AnimationSet; any other Animation type
    // would throw here.
    mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(activity, R.anim.dialog_modal_fade_in);
    mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(activity, R.anim.dialog_modal_fade_out);

    // close dialog
    mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      // The real Dialog.cancel is posted to the root view's queue, so it runs after this animation
      // callback returns. LanguageDialog.super.cancel bypasses the override above, which would
      // only start the fade-out again.
      @Override
      public void onAnimationEnd(Animation animation) {
        if (_rootView != null) {
          _rootView.post(new Runnable() {
            @Override
            public void run() {
              // animation sound
              MediaUtils.play(SoundType.CLOSE_MENU);
              try {
                LanguageDialog.super.cancel();
              }
              catch (Exception e){
                e.printStackTrace();
              }
              isOpen = false;
            }
          });
        }

      }
    });
  }
  /**
   * Build language section list
   */
  private void buildLanguageSection() {

    // Works on the shared SUPPORTED_LANGUAGES list itself rather than a copy, so the sort here and
    // the one in the adapter reorder that list for every other user.
    ArrayList<String> languages = PreferencesManager.SUPPORTED_LANGUAGES;

    if(languages == null) {
      languages = new ArrayList<>();
    }

    // With no languages the grid is hidden and _itemViewSize stays -1.
    if (languages.size() == 0) {
      findViewById(R.id.itemsGridview).setVisibility(View.GONE);
    }
    else {
      // sort languages
      Collections.sort(languages, new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
          return lhs.compareTo(rhs);
        }
      });

      // show grid
      findViewById(R.id.itemsGridview).setVisibility(View.VISIBLE);

      // set grid view parameters
      final GridView languagesGridView = findViewById(R.id.itemsGridview);

      // set adapter
      languagesGridView.setAdapter(new LanguageAdapter(languages));

      // not focusable
      languagesGridView.setFocusable(false);


      // measure an item height
      Point itemSize = Utils.measureView(_delegate.getActivity(), LayoutInflater.from(_delegate.getActivity()).inflate(R.layout.item_to_select, languagesGridView, false));
      // Item size comes from inflating and measuring one item_to_select view. Screen size is read
      // through _superActivity, so the host must already be registered by showDialog when this
      // runs.
      Point screenSize = new Point();
      _superActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);

      // get all views sums
      float paddingVertical = languagesGridView.getPaddingTop() + languagesGridView.getPaddingBottom();
      float paddingHorizontal = languagesGridView.getPaddingLeft() + languagesGridView.getPaddingRight();
      float itemHeight = itemSize.y;
      float itemWidth = itemSize.x;
      float spaceVertical = languagesGridView.getVerticalSpacing();
      float spaceHorizontal = languagesGridView.getHorizontalSpacing();
      // A partial row counts as a whole one. For example, 13 languages in 4 columns give 4 rows.
      float numOfRows = (float) Math.ceil(languages.size() / (float) languagesGridView.getNumColumns());
      float numOfColumns = languagesGridView.getNumColumns();
      // Natural grid height: vertical padding, plus one item height per row, plus a single
      // vertical spacing. For example, padding 20, item height 100, 4 rows and spacing 10 give 20
      // + 400 + 10 = 430.
      float verticalSize = (paddingVertical + ((itemHeight) * (numOfRows) + (spaceVertical)));
      // Natural grid width: padding, plus one item width per column, plus the spacing between
      // columns. For example, padding 20, item width 90, 4 columns and spacing 10 give 20 + 360 +
      // 30 = 410.
      float horizontalSize = paddingHorizontal + ((itemWidth) * (numOfColumns) + (spaceHorizontal * (numOfColumns - 1)));
      float containerY = findViewById(R.id.itemsContainer).getY();
      float buttonY = findViewById(R.id.okButton).getY();
      // Height from the top of the OK button to the bottom of the bottom bar, kept free below the
      // grid.
      float bottomSize = findViewById(R.id.bottomBarContainer).getY() + findViewById(R.id.bottomBarContainer).getHeight() - buttonY;
      // Room for the grid is the screen height minus the container's top, the bottom area, the
      // vertical padding once per row, one spacing and two small margins.
      float availableHeight = (screenSize.y
          - containerY
          - bottomSize
          - paddingVertical * numOfRows
          - spaceVertical
          - _delegate.getActivity().getResources().getDimensionPixelSize(R.dimen.marginPaddingSmall) * 2 );
      // Room across is the grid's laid-out width minus its padding and the gaps between columns.
      float availableWidth = languagesGridView.getWidth() - paddingHorizontal - (spaceHorizontal * (numOfColumns - 1));

      // adjust size to fit screen
      if (verticalSize >= availableHeight) {
        // Each row gets 95% of its share of the height, and the width follows the measured item's
        // aspect ratio. For example, 1000 px available gives 950 over 4 rows, or 237.5 each; a
        // 120x160 item then gets 0.75 * 237.5 = 178 after truncation.
        float finalHeight = ((availableHeight * 0.95f) / numOfRows);
        _itemViewSize = (int) (((float) itemSize.x / (float) itemSize.y) * finalHeight);
      }
      else if (horizontalSize >= availableWidth) {
        // Each column gets 95% of its share of the width; 800 px over 4 columns gives 190.
        _itemViewSize = (int) (((availableWidth) * 0.95f) / numOfColumns);
      }
      else {
        _itemViewSize = 0; // normal
      }
    }
  }

  /**
   * Flag drawable for an upper-case language or language_COUNTRY code
   */
  static int getFlagForLanguage(String lang) {

    // English is the fallback: any prefix not matched below, including US, keeps this flag.
    int selectedFlag = R.drawable.icn_flag_en;


    // Separate language
    String [] splitLanguage = lang.split("_");

    String flagPrefix;
    // With an underscore, the part after it picks the flag, so EN_UK gives UK and the UK flag;
    // with no underscore the whole code is used, so BR gives the BR flag.
    if(splitLanguage.length > 1){

      // Fix for spanish language
      if (lang.startsWith("es_")){
        flagPrefix = "ES";
      }
      else {
        flagPrefix = splitLanguage[1];
      }
    }
    else {
      flagPrefix = lang;
    }


    // String switch cases are case-sensitive, so codes must arrive upper-cased, as getView passes
    // them.
    switch (flagPrefix) {
    case "IT":
      selectedFlag = R.drawable.icn_flag_it;
        break;
    case "ES":
      selectedFlag = R.drawable.icn_flag_es;
        break;
    case "PT":
      selectedFlag = R.drawable.icn_flag_pt;
        break;
    case "BR":
      selectedFlag = R.drawable.icn_flag_br;
        break;
    case "DE":
      selectedFlag = R.drawable.icn_flag_de;
        break;
    case "GR":
      selectedFlag = R.drawable.icn_flag_gr;
        break;
      case "NL":
        selectedFlag = R.drawable.icn_flag_nl;
        break;
      case "PL":
        selectedFlag = R.drawable.icn_flag_pl;
        break;
      case "RO":
        selectedFlag = R.drawable.icn_flag_ro;
        break;
      case "RU":
        selectedFlag = R.drawable.icn_flag_ru;
        break;
      case "UK":
        selectedFlag = R.drawable.icn_flag_uk;
        break;
      case "FR":
        selectedFlag = R.drawable.icn_flag_fr;
        break;
      case "US":
      default:
        selectedFlag = R.drawable.icn_flag_en;
        break;
    }

    return selectedFlag;
  }

  /**
   * Binds one flag button per language. It outlines and disables the current language, and turns a
   * tap into a stored language choice.
   */
  private class LanguageAdapter extends BaseAdapter implements View.OnClickListener{

    final ArrayList<String> _languages;
    final LayoutInflater _inflater;

    /**
     * Sorts the given list in place, ignoring case. Item positions follow this order, and the same
     * list object serves getItem and the onClick lookups.
     */
    LanguageAdapter(ArrayList<String> languages){
      _languages = languages;

      // Sort languages
      Collections.sort(_languages, new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
          return lhs.compareToIgnoreCase(rhs);
        }
      });

      // The inflater comes from the dialog, so item views inflate with the dialog's context.
      _inflater = getLayoutInflater();
    }
    @Override
    public int getCount() {
      // A null list shows as an empty grid.
      return _languages == null ? 0: _languages.size();
    }

    @Override
    public String getItem(int position) {
      return _languages.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Display views
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      String item = getItem(position);

      // A recycled view keeps its holder and click listener, so only new views are inflated and
      // wired; everything after this block is set again on every call.
      if (convertView == null) {
        // Convert root view
        convertView = _inflater.inflate(R.layout.item_to_select, parent, false);

        // create holder
        holder = new ViewHolder();
        // The button is made non-clickable so taps reach the item view's listener, which reads the
        // holder from the tag.
        holder.buttonLang = convertView.findViewById(R.id.itemButton);

        // buttons are inside a list item view, so it needs to be not clickable it should refer to its parent
        holder.buttonLang.setClickable(false);

        // Assign holder to the view for later usage
        convertView.setTag(holder);
        // One listener serves every item; the holder's position tells which language was tapped.
        convertView.setOnClickListener(this);
      }
      else {
        // convert view tag (holder)
        holder = (ViewHolder) convertView.getTag();
      }

      //Get Flag by language
      holder.buttonLang.setImageResource(getFlagForLanguage(item.toUpperCase(Locale.ENGLISH)));

      // Set position
      holder.position = position;

      // The position above is reset on each bind because a recycled view may now show another row.
      // An item counts as selected when it equals the localized systemLanguage string.
      String languageFromRes = App.getLocalizedString(R.string.systemLanguage);
      boolean isSelectedLanguage =  item.equals(languageFromRes);

      // Fix for English because we have 3 languages selected by the game english (UK), english (US) and system language
      if (item.startsWith("en")) {
        // For English items, the suffix after en_ is matched against the end of the stored full
        // code. With en_UK stored, en_uk is selected and en_us is not; if the stored value has no
        // underscore, the earlier result stands.
        String end = item.replace("en_", "");

        String languagePrefs = PreferencesManager.getLanguage();
        String [] splitPrefsLanguage = languagePrefs.split("_");

        if(splitPrefsLanguage.length > 1){
          isSelectedLanguage  = languagePrefs.endsWith(end.toUpperCase(Locale.ENGLISH));
        }
      }

      // Set enable option
      holder.buttonLang.setEnabled(!isSelectedLanguage);

      // set flag as enabled / disabled
      convertView.setEnabled(!isSelectedLanguage);

      //Create layout
      GradientDrawable gd = new GradientDrawable();
      // Every flag gets a stroke of the same width, transparent unless selected, so selecting a
      // flag does not change its size.
      gd.setColor(Color.TRANSPARENT);
      gd.setStroke(App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke), (isSelectedLanguage) ? App.getMyResources().getColor(R.color.flagStrokeColor): Color.TRANSPARENT);


      // A width is forced only when _itemViewSize is nonzero; 0 keeps the width set in the layout.
      if(_itemViewSize != 0) {
        float flagSize = _itemViewSize;
        holder.buttonLang.getLayoutParams().width = (int)flagSize;
        holder.buttonLang.setLayoutParams(holder.buttonLang.getLayoutParams());
      }

      // Padding equal to the stroke width keeps the flag image inside the border.
      holder.buttonLang.setPadding(
          App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
          App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
          App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke),
          App.getMyResources().getDimensionPixelSize(R.dimen.selectedFlagStroke));

      holder.buttonLang.setBackground(gd);

      return convertView;
    }

    @Override
    public void onClick(View v) {
      // The holder set by getView identifies the tapped row.
      if (v != null && v.getTag() != null) {

        ViewHolder holder = (ViewHolder) v.getTag();

        try {
            String language = _languages.get(holder.position);
            // Tapping the item equal to the systemLanguage string does nothing.
            if (!language.equals(App.getLocalizedString(R.string.systemLanguage))) {

              // If the choice equals the stored short language, the tap returns without change.
              // English items are the exception: their suffix must also match the end of the
              // stored full code, as in getView.
              boolean isSamePreferencesLanguage = language.equals(PreferencesManager.getLanguageShort());
              if (isSamePreferencesLanguage) {

                // Fix for english preferences language, we have 3 languages group en (en_UK, en_US and system language)
                if (language.startsWith("en")) {
                  String end = language.replace("en_", "");

                  String languagePrefs = PreferencesManager.getLanguage();
                  String[] splitLanguage = languagePrefs.split("_");

                  if (splitLanguage.length > 1) {
                    isSamePreferencesLanguage = languagePrefs.endsWith(end.toUpperCase(Locale.ENGLISH));
                  }
                }

                // Return because it is the same language
                if (isSamePreferencesLanguage) {
                  return;
                }
              }


              // Update preferences language
              switch (language) {
                // Short item codes become language_COUNTRY codes before saving; for example br
                // becomes pt_BR and gr becomes el_GR. Codes not listed are saved unchanged.
                case "en_us":{
                  language = "en_US";
                  break;
                }
                case "en_uk":{
                  language = "en_UK";
                  break;
                }
                case "it":{
                  language = "it_IT";
                  break;
                }
                case "es":{
                  language =  "es_ES";
                  break;
                }
                case "br":{
                  language = "pt_BR";
                  break;
                }
                case "pt":{
                  language = "pt_PT";
                  break;
                }
                case "de":{
                  language = "de_DE";
                  break;
                }
                case "gr":{
                  language = "el_GR";
                  break;
                }
                case "nl":{
                  language = "nl_NL";
                  break;
                }
                case "pl":{
                  language = "pl_PL";
                  break;
                }
                case "ro":{
                  language = "ro_RO";
                  break;
                }
                case "ru":{
                  language = "ru_RU";
                  break;
                }
                case "fr":{
                  language = "fr_FR";
                  break;
                }
              }

              // Set selected language
              PreferencesManager.setLanguage(language);

              // Send event to replace string on main screen
              if(_delegate != null) {
                _delegate.onLanguageChanged();
              }

            // update title
           ((TextView)_rootView.findViewById(R.id.popupTitleTextView)).setText(App.getLocalizedString(R.string.language));

              // The title is read again after setLanguage so it follows the new preference; then
              // the animated cancel closes the dialog.
              LanguageDialog.this.cancel();
            }
        }
        catch (Exception e) {
          // Any failure while applying the choice is only printed, and the dialog stays open.
          e.printStackTrace();
        }
      }
    }

    /**
     * Class that will be assign to Views to save system call and processing
     */
    class ViewHolder {
      /**
       * Position of the bound language, refreshed on each getView.
       */
      int position;
      ImageButton buttonLang;
    }
  }


  /**
   * Host contract: getActivity supplies the dialog's context and is called from the constructor;
   * onLanguageChanged is called after a new language is stored.
   */
  interface LanguageInterface {
    public Activity getActivity();
    public void onLanguageChanged();
  }
}
