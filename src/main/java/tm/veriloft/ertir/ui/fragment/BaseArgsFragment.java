/*
 * Abstract base fragment that copies its arguments bundle into annotated fields during creation.
 */
package tm.veriloft.ertir.ui.fragment;

import android.os.Bundle;

import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

@FragmentWithArgs public abstract class BaseArgsFragment extends BaseFragment {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs inside onCreate, so subclasses can read argument fields once
        // super.onCreate returns.
        FragmentArgs.inject(this);
    }
}
