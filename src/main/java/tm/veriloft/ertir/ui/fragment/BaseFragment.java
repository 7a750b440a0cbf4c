package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import tm.veriloft.ertir.ui.activity.BaseActivity;

/**
 * Parent of the app's fragments. It inflates getLayout() and binds the @Bind fields before
 * onActivityCreated, and unbinds them when the view goes, so the fields are null afterwards.
 */
public abstract class BaseFragment extends Fragment {

    protected Handler mHandler = new Handler();

    /**
     * Should return the layout resource of this fragment
     *
     * @return layout id
     */
    @LayoutRes
    protected abstract int getLayout();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * A fragment that registered for title clicks with its views leaves the activity's set with
     * them, and registers again when its views are made again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        if (getActivity() instanceof BaseActivity) getBaseActivity().onTitleClickedListeners.remove(this);
    }

    /**
     * Null while the fragment is not attached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
