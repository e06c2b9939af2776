/*
 * Shows a full-screen bottom sheet that lists every region libphonenumber supports with its
 * calling code and lets the user search the list. A tap saves the chosen code and ISO in
 * PreferencesDataBase, then passes the PhoneCode to the listener from setListener. onCreate
 * fetches the preferences instance. onViewCreated sets up the sheet, views, adapter and search
 * box, then starts TaskGetPhoneCodes, which builds and sorts the list off the main thread and
 * loads it into the adapter. The task reads the language from preferencesDataBase, so onCreate
 * must have run first.
 */
package com.example.hmo.bns.phones;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hmo.bns.R;
import com.example.hmo.bns.data.PreferencesDataBase;
import com.example.hmo.bns.models.PhoneCode;
import com.example.hmo.bns.util.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class PhoneCodesDialogFragment extends BottomSheetDialogFragment {

    public static final String TAG = "PhoneCodesDialogFragment";

    public interface OnDialogResultListener {
        void onResult(PhoneCode phoneCode);
    }

    private OnDialogResultListener listener;
    private PhoneCodesAdapter adapter;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private PreferencesDataBase preferencesDataBase;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View imageViewBack;
    private TextInputLayout textInputLayout;


    public static PhoneCodesDialogFragment newInstance() {
        return new PhoneCodesDialogFragment();
    }

    /**
     * onPreExecute swaps the list for the progress bar on the main thread, doInBackground builds
     * the sorted list on a worker thread, and onPostExecute shows the list and loads it on the
     * main thread.
     */
    private class TaskGetPhoneCodes extends AsyncTask<Void, Void, List<PhoneCode>> {

        @Override
        protected List<PhoneCode> doInBackground(Void... voids) {
            List<PhoneCode> codes = new ArrayList<>();

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Set<String> regions = PhoneNumberUtil.getInstance().getSupportedRegions();

            for (String code : regions) {
                // getDisplayCountry() without an argument names the region in the default display
                // locale, so region "DE" gives "Germany" when that locale is English.
                Locale loc = new Locale(preferencesDataBase.getLanguage().toString(), code);
                PhoneCode phoneCode = new PhoneCode();
                phoneCode.setCountry(loc.getDisplayCountry());
                phoneCode.setIso(code);
                // The numeric calling code is stored as text, for example region "DE" gives 49 and
                // so "49".
                phoneCode.setCode(String.valueOf(phoneUtil.getCountryCodeForRegion(code)));
                // The flag image address is built from the region code, so each row's image
                // follows its ISO code.
                phoneCode.setFlag("https://raw.githubusercontent.com/yammadev/flag-icons/master/png/" + code + ".png");
                codes.add(phoneCode);
            }

            StringComparator stringComparator = new StringComparator();
            // Sorts by display name with String.compareTo through the null-safe comparator, which
            // compares character codes, so names starting with an accented letter come after those
            // starting with plain A to Z.
            Collections.sort(codes, (o1, o2) -> stringComparator.compare(o1.getCountry(), o2.getCountry()));

            return codes;
        }

        @Override
        protected void onPostExecute(List<PhoneCode> phoneCodes) {
            super.onPostExecute(phoneCodes);
            // doInBackground returns a new list, so this branch runs once the task finishes.
            if (phoneCodes != null) {
                ViewUtils.hideView(progressBar);
                ViewUtils.showView(recyclerView);
                adapter.load(phoneCodes);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewUtils.hideView(recyclerView);
            ViewUtils.showView(progressBar);
        }
    }

    /**
     * Equal strings (including two nulls) compare as 0, and null sorts before any non-null name,
     * so compare(null, "Chad") is -1.
     */
    private class StringComparator implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            if (Objects.equals(first, second)) return 0;
            if (first == null) return -1;
            if (second == null) return 1;
            return first.compareTo(second);
        }
    }
    /**
     * Needs the root already placed in the sheet's container, which is why onViewCreated calls it.
     * The sheet opens expanded and skips the collapsed state, so dragging down dismisses it
     * instead of stopping halfway. The minimum height is the full display height from
     * Resources.getSystem(), so the sheet fills the screen even when few rows match.
     */
    private void setupBottomSheet(View root) {
        View parentView = (View) root.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(parentView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setSkipCollapsed(true);
        View view = getDialog().findViewById(R.id.root);
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        view.setMinimumHeight(displayMetrics.heightPixels);
    }

    /**
     * The code and ISO are saved before the listener is called, so the stored values are already
     * updated when onResult runs.
     */
    private void saveAndReturnCode(PhoneCode phoneCode) {
        preferencesDataBase.saveUserPhoneCode(phoneCode.getCode(), phoneCode.getIso());
        listener.onResult(phoneCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesDataBase = PreferencesDataBase.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_codes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        setupBottomSheet(root);

        recyclerView = root.findViewById(R.id.rv);
        textInputLayout = root.findViewById(R.id.textInputLayout);
        progressBar = root.findViewById(R.id.progressBar);
        imageViewBack = root.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(v -> {
            dismiss();
        });

        // The method reference fits OnItemClickListener, so a row tap goes straight to
        // saveAndReturnCode.
        adapter = new PhoneCodesAdapter(this::saveAndReturnCode);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        textInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change re-filters from the master list; typing before the task finishes
                // filters an empty list.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        new TaskGetPhoneCodes().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;
    }
}
