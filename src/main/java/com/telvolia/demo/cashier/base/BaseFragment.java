/*
 * Base fragment wiring the view lifecycle: onCreateView inflates the binding, onViewCreated
 * fetches the activity-scoped SharedViewModel and then calls initView and initListener, and
 * onDestroyView drops the binding. Subclasses get helpers for toasts, for blocking the back key
 * and for running work on a shared background pool.
 */
package com.telvolia.demo.cashier.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.telvolia.demo.cashier.utils.SharedViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the fragment's view binding while its view exists (null after onDestroyView) and the
 * activity's SharedViewModel, which every screen shares.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {
    /**
     * One cached pool for all fragments: idle threads are reused, and new ones are created when
     * all are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected VB binding;
    protected SharedViewModel sharedViewModel;

    protected abstract VB getViewBinding(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView();

    /**
     * Runs after initView.
     */
    protected void initListener() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = getViewBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every fragment of that activity gets the same instance.
        sharedViewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        initView();
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references; code that outlives the view must check binding for null.
        binding = null;
    }

    protected void showToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The system back key does nothing while this screen's view exists; its own buttons navigate.
     */
    protected void registerOnBackPressedCallback() {
        // Bound to the view lifecycle owner, so the callback is removed with the view; each call
        // adds one more callback.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                    }
                });
    }

    /**
     * Runs background work, such as polling the cash drawer or printing, off the main thread.
     */
    protected void execute(Runnable runnable) {
        // The runnable runs off the main thread, so it must post view work back, and it may find
        // binding null if the view was destroyed meanwhile.
        EXECUTOR.execute(runnable);
    }
}
