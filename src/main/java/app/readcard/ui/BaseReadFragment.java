/*
 * Gives read-card screens a shared lifecycle: a subclass names its layout, which onCreateView
 * inflates, and onViewCreated then calls initView before initData with the saved state. The
 * context is kept from onAttach, and the host activity from onCreateView until onDetach clears it.
 * The hidden flag written in onSaveInstanceState is reapplied when the fragment is recreated.
 */
package app.readcard.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseReadFragment extends Fragment {
    public View rootView;
    public Context context;
    public FragmentActivity activity;

    public abstract int getLayoutId();
    public abstract void initView(View view);
    public abstract void initData(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context; // Capture the context
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a bundle, so a first creation runs no transaction here.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Assigned before onViewCreated runs, so subclasses can use activity inside initView and
        // initData.
        activity = getActivity();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView runs before initData, so initData can use the views that initView found.
        super.onViewCreated(view, savedInstanceState);
        initView(view); // 视图设置
        initData(savedInstanceState); // 如果有逻辑处理，如设置adapter等
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null; // Clear the activity reference on detach
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreate, which hides or shows this fragment as it was.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
        super.onSaveInstanceState(outState);
    }

}
