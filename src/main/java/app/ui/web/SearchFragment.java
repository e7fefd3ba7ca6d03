/*
 * Search screen that reads a typed query, pulls links out of it and moves on to a page or a choice
 * list. onViewCreated wires up the text field, which shows a clear icon only while it holds text
 * and runs a search on Enter. It also wires the search icon and an about icon governed by the "Log
 * Opened" preference. Enter and the search icon both call performSearch, which opens a WebFragment
 * for exactly one link and a SelectorFragment for two or more. With none it shakes the icon and
 * shows a hint. showFragment swaps the chosen fragment into main_frame and puts the change on the
 * back stack.
 */
package app.ui.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.LogDialog;

import com.yl.fadr.lorbelix.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFragment extends Fragment {

  /**
   * Set by the one-argument constructor, or in onAttach when still null. It is used for
   * preferences, toasts, animations, permission checks and the fragments performSearch creates.
   */
  public Context context;
  /**
   * Holds the text last read by performSearch, replaced by the normalized link when exactly one
   * link is found.
   */
  public String query;
  public ImageView searchIcon;
  public SharedPreferences prefs;
  public ImageView aboutIcon;
  /**
   * Root from onCreateView; performSearch finds the text field through it, so searches need the
   * view to exist already.
   */
  public View searchView;

  public SearchFragment() {
    // Retained fragments survive configuration changes of the host activity, keeping fields such
    // as context and query.
    setRetainInstance(true);
  }

  public SearchFragment(Context context) {
    this.context = context;
    setRetainInstance(true);
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Recreated by the system after the process was killed: the host is the context
    if (this.context == null) {
      this.context = context;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
    // Relies on the host having already added the ua and refresh items to the menu; both are
    // hidden while the search screen shows.
    menu.findItem(R.id.action_ua).setVisible(false);
    menu.findItem(R.id.action_refresh).setVisible(false);
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    searchView = inflater.inflate(R.layout.fragment_search, container, false);
    return searchView;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Preferences file shared by name with the rest of the app; "Log Opened" is read from it here
    // and again when the dialog closes.
    prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

    aboutIcon = view.findViewById(R.id.main_about);
    // The about icon is shown only when "Log Opened" is stored as false; a missing key counts as
    // true and hides it.
    if (!prefs.getBoolean("Log Opened", true)) {
      aboutIcon.setVisibility(View.VISIBLE);
      aboutIcon.setOnClickListener(
          l -> {
            LogDialog dialog = new LogDialog(getActivity());
            dialog.setOnDismissListener(
                d -> {
                  // After the dialog closes, the icon shrinks to its centre over 300 ms and is
                  // removed only if the flag now reads true. Otherwise it stays for a later visit.
                  if (prefs.getBoolean("Log Opened", true)) {
                    Animation scaleAnimation =
                        new ScaleAnimation(
                            1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(300);
                    scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    aboutIcon.startAnimation(scaleAnimation);
                    aboutIcon.setVisibility(View.GONE);
                  }
                });
            // The window may be absent, so the transparent background is set only when one exists;
            // it keeps the default window background from showing around the dialog layout.
            if (dialog.getWindow() != null) {
              dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(true);
            dialog.show();
          });
    } else {
      aboutIcon.setVisibility(View.GONE);
    }

    EditText searchEditText = view.findViewById(R.id.main_search_et);
    Drawable closeIcon = getResources().getDrawable(R.drawable.ic_close);
    // setCompoundDrawables draws a drawable within its own bounds, so they must be set to the
    // intrinsic size first or the icon would not appear.
    closeIcon.setBounds(0, 0, closeIcon.getIntrinsicWidth(), closeIcon.getIntrinsicHeight());
    searchEditText.setCompoundDrawables(
        null,
        null,
        searchEditText.getText().toString().equals("") ? null : closeIcon,
        null);
    searchEditText.setOnTouchListener(
        (v, event) -> {
          // Index 2 is the right-hand drawable; with no clear icon showing, the touch is left
          // entirely to the field.
          if (searchEditText.getCompoundDrawables()[2] == null) {
            return false;
          }
          if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
          }
          // A release counts as a tap on the icon when x lies in the icon-wide strip left of the
          // right padding; e.g. width 600, padding 20, icon 48 means x above 532.
          if (event.getX()
              > searchEditText.getWidth()
                  - searchEditText.getPaddingRight()
                  - closeIcon.getIntrinsicWidth()) {
            searchEditText.setText("");
            searchEditText.setCompoundDrawables(null, null, null, null);
          }
          // Always returns false so the EditText still handles the touch itself for focus and
          // cursor placement.
          return false;
        });
    searchEditText.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the clear icon in step with the text: removed when the field becomes empty,
            // restored as soon as it holds anything.
            searchEditText.setCompoundDrawables(
                null, null, searchEditText.getText().toString().equals("") ? null : closeIcon,
                    null);
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    searchEditText.setOnKeyListener(
        (v, keyCode, event) -> {
          // Only the key-down of Enter starts a search, so the matching key-up cannot run it a
          // second time; the event is then consumed.
          if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            performSearch(this);
            return true;
          }
          return false;
        });

    searchIcon = view.findViewById(R.id.main_search_iv);
    searchIcon.setOnClickListener(l -> performSearch(this));
  }

  /**
   * Static, taking the fragment explicitly, and it needs searchView, context, searchIcon and an
   * attached activity.
   */
  public static void performSearch(SearchFragment owner) {
    EditText searchEditText = owner.searchView.findViewById(R.id.main_search_et);
    owner.query = searchEditText.getText().toString();
    ArrayList<String> urls = new ArrayList<>();
    // An empty query skips matching and leaves urls empty, which leads to the shake-and-toast
    // branch.
    if (!(owner.query == null || owner.query.length() == 0)) {
      try {
        Pattern linkPattern =
            Pattern.compile(
                "\\b((http(s?)|file)://|www\\.?)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/"
                    + "%=~_|]",
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcherDetectUrl = linkPattern.matcher(owner.query);
        while (matcherDetectUrl.find()) {
          // Group 1 starts at the scheme or www, so each stored link begins there and surrounding
          // words are dropped.
          urls.add(owner.query.substring(matcherDetectUrl.start(1), matcherDetectUrl.end()));
        }
      } catch (Exception e) {
        Log.e("SearchFragment", "processURL: ", e);
      }
    }
    Fragment nextFrag;
    // Exactly one link opens it directly.
    if (urls.size() == 1 && urls.get(0) != null) {
      owner.query = urls.get(0);
      if (!owner.query.startsWith("file:/")) {
        if (!owner.query.startsWith("http://") && !owner.query.startsWith("https://")) {
          owner.query = "https://" + owner.query;
        }
      } else if (ContextCompat.checkSelfPermission(owner.context, Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        // A file link without storage read permission asks for it with request code 256 and
        // returns without navigating in this call.
        ActivityCompat.requestPermissions(
            owner.getActivity(),
            new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
            256);
        return;
      }
      nextFrag = new WebFragment(owner.context, owner.query);
    } else {
      // Reached with zero links or with two or more. Zero links meet this test and get the shake
      // animation plus both hint strings on separate lines.
      if (urls.size() <= 1 || urls.get(0) == null) {
        owner.searchIcon.startAnimation(
            AnimationUtils.loadAnimation(owner.context, R.anim.shake));
        Toast.makeText(
                owner.context,
                owner.getResources().getText(R.string.not_detect)
                    + "\n"
                    + owner.getResources().getText(R.string.add_https_front),
                Toast.LENGTH_SHORT)
            .show();
        return;
      }
      // Two or more links go to a SelectorFragment holding the whole list, so the user picks one.
      nextFrag = new SelectorFragment(owner.context, urls);
    }
    owner.showFragment(nextFrag);
    // Once the next fragment is committed, the soft keyboard is hidden using the text field's
    // window token.
    InputMethodManager imm =
        (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * The tag is picked by fragment type: WebFragment, SelectorFragment, or otherwise a cast to
   * SearchFragment, which throws for any other type. Only the last two reset the activity title to
   * the app name.
   */
  public final void showFragment(Fragment nextFragment) {
    String tag = "";
    if (nextFragment instanceof WebFragment) {
      tag = "WebFragment";
    } else if (nextFragment instanceof SelectorFragment) {
      if (getActivity() != null) {
        getActivity().setTitle(R.string.app_name);
      }
      tag = "SelectorFragment";
    } else {
      SearchFragment nextSearchFragment = (SearchFragment) nextFragment;
      if (getActivity() != null) {
        getActivity().setTitle(R.string.app_name);
      }
      tag = "SearchFragment";
    }
    // replace swaps whatever is in main_frame for the next fragment under its tag, and
    // addToBackStack lets Back return to this screen.
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(R.id.main_frame, nextFragment, tag);
    transaction.addToBackStack(null);
    transaction.commit();
  }
}
