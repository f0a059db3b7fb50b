/*
 * Binds the views of the fragment_ly_trans_device layout to typed fields so callers can reach them
 * without their own id lookups. Instances come only from bind, either called directly on an
 * inflated view or through the two inflate methods, which inflate the layout and pass its root to
 * bind. bind resolves sixteen child views by id and treats each as required. It throws with the
 * resource name of the first one it cannot find. The layout root fills two fields, rootView and
 * clytFragmentMe, so both refer to the same ConstraintLayout.
 */
package link.zhidou.free.talk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import link.zhidou.free.talk.R;
import link.zhidou.zdwidget.statusbar.CustomBatteryView;

/**
 * Every public field is final and set once by the private constructor, so the references stay
 * fixed for the life of the binding. A new inflation needs a new binding.
 */
public final class FragmentLyTransDeviceBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot; bind passes the same object here that it uses for
     * clytFragmentMe.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This and the image, text and container fields below come from bind's lookups. None is null
     * after construction, because bind returns only when every lookup found a view.
     */
    @NonNull
    public final ConstraintLayout clytConnected;

    @NonNull
    public final ConstraintLayout clytFragmentMe;

    @NonNull
    public final AppCompatImageView ivCrossApp;

    @NonNull
    public final AppCompatImageView ivVideoCall;

    @NonNull
    public final AppCompatImageView ivVoiceCall;

    @NonNull
    public final TextView tvConnectedName;

    @NonNull
    public final TextView tvConnectedTip;

    @NonNull
    public final TextView tvCrossApp;

    @NonNull
    public final TextView tvCrossAppDesc;

    @NonNull
    public final TextView tvVideoCall;

    @NonNull
    public final TextView tvVideoCallDesc;

    @NonNull
    public final TextView tvVoiceCall;

    @NonNull
    public final TextView tvVoiceCallDesc;

    @NonNull
    public final ConstraintLayout vCrossApp;

    /**
     * The view with this id must be a CustomBatteryView or a subclass, or the cast in bind fails.
     */
    @NonNull
    public final CustomBatteryView vCustomBattery;

    @NonNull
    public final ConstraintLayout vVideoCall;

    @NonNull
    public final ConstraintLayout vVoiceCall;

    /**
     * Private, so bind is the only way to create an instance. It stores its arguments without
     * checks and relies on bind having rejected every null.
     */
    private FragmentLyTransDeviceBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ConstraintLayout clytConnected,
        @NonNull ConstraintLayout clytFragmentMe,
        @NonNull AppCompatImageView ivCrossApp,
        @NonNull AppCompatImageView ivVideoCall,
        @NonNull AppCompatImageView ivVoiceCall,
        @NonNull TextView tvConnectedName,
        @NonNull TextView tvConnectedTip,
        @NonNull TextView tvCrossApp,
        @NonNull TextView tvCrossAppDesc,
        @NonNull TextView tvVideoCall,
        @NonNull TextView tvVideoCallDesc,
        @NonNull TextView tvVoiceCall,
        @NonNull TextView tvVoiceCallDesc,
        @NonNull ConstraintLayout vCrossApp,
        @NonNull CustomBatteryView vCustomBattery,
        @NonNull ConstraintLayout vVideoCall,
        @NonNull ConstraintLayout vVoiceCall
    ) {
        this.rootView = rootView;
        this.clytConnected = clytConnected;
        this.clytFragmentMe = clytFragmentMe;
        this.ivCrossApp = ivCrossApp;
        this.ivVideoCall = ivVideoCall;
        this.ivVoiceCall = ivVoiceCall;
        this.tvConnectedName = tvConnectedName;
        this.tvConnectedTip = tvConnectedTip;
        this.tvCrossApp = tvCrossApp;
        this.tvCrossAppDesc = tvCrossAppDesc;
        this.tvVideoCall = tvVideoCall;
        this.tvVideoCallDesc = tvVideoCallDesc;
        this.tvVoiceCall = tvVoiceCall;
        this.tvVoiceCallDesc = tvVoiceCallDesc;
        this.vCrossApp = vCrossApp;
        this.vCustomBattery = vCustomBattery;
        this.vVideoCall = vVideoCall;
        this.vVoiceCall = vVoiceCall;
    }

    /**
     * Returns the ConstraintLayout that bind received, which is the view a caller adds to a
     * hierarchy when inflate was not asked to attach it.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root's own layout_ attributes get no parent to build layout params
     * from. Use the three-argument form when a parent is known.
     */
    @NonNull
    public static FragmentLyTransDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLyTransDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so the call returns the layout's own root,
        // which bind needs. A non-null parent still supplies layout params for that root.
        View view = inflater.inflate(R.layout.fragment_ly_trans_device, parent, false);
        // Attaching is done here instead. With attachToParent true the parent must not be null,
        // since addView is called on it.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Checks each required id in a fixed order and builds the binding only if all are found. With
     * several views missing, the error names the earliest one in this order. A found view of the
     * wrong class fails its cast with a ClassCastException instead.
     */
    @NonNull
    public static FragmentLyTransDeviceBinding bind(@NonNull View view) {
        // id holds the first required view that was not found when the block is left early
        int id;
        // A break leaves this labelled block, skips the return and falls through to the error
        // after it. The block cannot complete normally because it ends in a return.
        missingId: {
            id = R.id.clytConnected;
            ConstraintLayout clytConnected = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (clytConnected == null) {
                break missingId;
            }

            // The root itself serves as this field without a lookup, so the view passed to bind
            // must be a ConstraintLayout. This cast runs only after clytConnected was found.
            ConstraintLayout clytFragmentMe = (ConstraintLayout) view;

            id = R.id.ivCrossApp;
            AppCompatImageView ivCrossApp = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivCrossApp == null) {
                break missingId;
            }

            id = R.id.ivVideoCall;
            AppCompatImageView ivVideoCall = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivVideoCall == null) {
                break missingId;
            }

            id = R.id.ivVoiceCall;
            AppCompatImageView ivVoiceCall = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (ivVoiceCall == null) {
                break missingId;
            }

            id = R.id.tvConnectedName;
            TextView tvConnectedName = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvConnectedName == null) {
                break missingId;
            }

            id = R.id.tvConnectedTip;
            TextView tvConnectedTip = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvConnectedTip == null) {
                break missingId;
            }

            id = R.id.tvCrossApp;
            TextView tvCrossApp = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvCrossApp == null) {
                break missingId;
            }

            id = R.id.tvCrossAppDesc;
            TextView tvCrossAppDesc = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvCrossAppDesc == null) {
                break missingId;
            }

            id = R.id.tvVideoCall;
            TextView tvVideoCall = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvVideoCall == null) {
                break missingId;
            }

            id = R.id.tvVideoCallDesc;
            TextView tvVideoCallDesc = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvVideoCallDesc == null) {
                break missingId;
            }

            id = R.id.tvVoiceCall;
            TextView tvVoiceCall = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvVoiceCall == null) {
                break missingId;
            }

            id = R.id.tvVoiceCallDesc;
            TextView tvVoiceCallDesc = (TextView) ViewBindings.findChildViewById(view, id);
            if (tvVoiceCallDesc == null) {
                break missingId;
            }

            id = R.id.vCrossApp;
            ConstraintLayout vCrossApp = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (vCrossApp == null) {
                break missingId;
            }

            id = R.id.vCustomBattery;
            CustomBatteryView vCustomBattery = (CustomBatteryView) ViewBindings.findChildViewById(view, id);
            if (vCustomBattery == null) {
                break missingId;
            }

            id = R.id.vVideoCall;
            ConstraintLayout vVideoCall = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (vVideoCall == null) {
                break missingId;
            }

            id = R.id.vVoiceCall;
            ConstraintLayout vVoiceCall = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (vVoiceCall == null) {
                break missingId;
            }

            // Reached only when all sixteen lookups succeeded.
            return new FragmentLyTransDeviceBinding(
                (ConstraintLayout) view,
                clytConnected,
                clytFragmentMe,
                ivCrossApp,
                ivVideoCall,
                ivVoiceCall,
                tvConnectedName,
                tvConnectedTip,
                tvCrossApp,
                tvCrossAppDesc,
                tvVideoCall,
                tvVideoCallDesc,
                tvVoiceCall,
                tvVoiceCallDesc,
                vCrossApp,
                vCustomBattery,
                vVideoCall,
                vVoiceCall
            );
        }
        // Turns the numeric id into a full name in package:type/entry form, such as
        // link.zhidou.free.talk:id/ivVideoCall, so the message shows which view the layout lacks.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
