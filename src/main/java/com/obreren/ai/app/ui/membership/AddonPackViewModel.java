/*
 * Drives the add-on pack purchase screen. It loads the pack list from the backend, buys a chosen
 * pack through the Play Billing client, and has the backend verify the resulting purchase token.
 * The constructor opens the billing connection, registers a local broadcast receiver and starts
 * the list fetch. googlePay stores the pack, queries its product details and launches the billing
 * flow. The billing listener then hands the first purchased entry to handlePurchase, which sends
 * the token with the stored pack's id. A successful verification goes out as a local broadcast
 * that this same view model receives and turns into a toast, and onCleared releases the receiver,
 * billing connection and subscriptions.
 */
package com.obreren.ai.app.ui.membership;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.obreren.ai.app.App;
import com.obreren.ai.app.R;
import com.obreren.ai.app.data.entity.AddonPack;
import com.obreren.ai.app.data.entity.CheckGooglePayDto;
import com.obreren.ai.app.data.entity.CommodityList;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class AddonPackViewModel extends BaseViewModel {

    /**
     * Action string for the local broadcast after a verified purchase; handlePurchase sends it and
     * paySuccessReceiver filters on it, so both depend on this one value.
     */
    private static final String ACTION_PAY_SUCCESS = "com.ai.zy.recpoint.app.action.PAY_SUCCESS";

    /**
     * Collects the network subscriptions so onCleared can drop them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BillingClient billingClient;
    private final LocalBroadcastManager localBroadcastManager;
    private final BroadcastReceiver paySuccessReceiver;

    /**
     * Each private mutable holder is exposed through a package-visible LiveData field, so the
     * screen can observe without writing.
     */
    private final MutableLiveData<List<AddonPack>> _addonPacks = new MutableLiveData<>();
    final LiveData<List<AddonPack>> addonPacks = _addonPacks;

    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;

    /**
     * Carries every toast text: backend messages, network errors, product lookup failures and the
     * pay-success text.
     */
    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    /**
     * Written by googlePay before the billing flow starts and read by handlePurchase for the pack
     * id; it is null until the first googlePay call, and a later call replaces it.
     */
    private AddonPack selectedAddonPack = null;

    public AddonPackViewModel(@NonNull Application application) {
        super(application);

        // The listener acts only on an OK result with a non-null list, and passes only the first
        // entry in PURCHASED state to handlePurchase; entries in other states are skipped.
        billingClient = BillingClient.newBuilder(application)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                handlePurchase(purchase);
                                break;
                            }
                        }
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts()
                        .enablePrepaidPlans().build())
                .enableAutoServiceReconnection()
                .build();
        // Both callbacks are empty, so a failed setup is not reported here; googlePay only sees it
        // through the result code of its own query, which then shows the lookup-failed toast.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        localBroadcastManager = LocalBroadcastManager.getInstance(application);
        // setValue is used because LocalBroadcastManager delivers to registered receivers on the
        // main thread.
        paySuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_PAY_SUCCESS.equals(intent.getAction())) {
                    _toastEvent.setValue(getString(R.string.pay_success));
                }
            }
        };
        // Paired with the unregister call in onCleared, so the receiver lives as long as the view
        // model.
        localBroadcastManager.registerReceiver(
                paySuccessReceiver, new IntentFilter(ACTION_PAY_SUCCESS));

        // The pack list is requested once, when the view model is created.
        fetchCommodityList();
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread, which is why
     * setValue rather than postValue is used inside.
     */
    private void fetchCommodityList() {
        disposables.add(
                App.getInstance()
                        .getRestAPI()
                        .apiService()
                        .getCommodityList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                data -> {
                                    if (data.isSuccess()) {
                                        CommodityList commodityList = data.data;
                                        // A successful response with no data or no addonPacks
                                        // still publishes an empty list, so observers get a
                                        // non-null list on every success.
                                        List<AddonPack> addonPacks =
                                                commodityList != null
                                                                && commodityList.addonPacks != null
                                                        ? commodityList.addonPacks
                                                        : Collections.emptyList();

                                        _addonPacks.setValue(addonPacks);
                                    } else {
                                        // On a backend failure the list keeps its previous value
                                        // and only the server's message is shown.
                                        _toastEvent.setValue(data.message);
                                    }
                                },
                                throwable ->
                                        _toastEvent.setValue(
                                                NetworkErrorHandler.getErrorMessage(throwable))));
    }

    /**
     * Looks up the pack's googleId as a one-time INAPP product, then launches the billing UI for
     * it; the purchase result arrives later in the listener set in the constructor, not here.
     */
    public void googlePay(Activity activity, AddonPack addonPack) {
        // postValue is used here and in the query callback, since that callback is not tied to the
        // main thread.
        _progress.postValue(true);
        selectedAddonPack = addonPack;
        ImmutableList<QueryProductDetailsParams.Product> productList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(addonPack.googleId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsResult) -> {
                    // Progress ends as soon as the lookup returns, before the billing UI appears;
                    // handlePurchase turns it on again during verification.
                    _progress.postValue(false);

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<ProductDetails> productDetailsList =
                                productDetailsResult.getProductDetailsList();
                        // The query may succeed without returning the requested product
                        if (productDetailsList.isEmpty()) {
                            _toastEvent.postValue(getString(R.string.query_product_info_failed));
                            return;
                        }
                        // Only one product was requested, so the first entry is the one to buy.
                        ProductDetails productDetails = productDetailsList.get(0);
                        BillingFlowParams flowParams =
                                BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(
                                                ImmutableList.of(
                                                        BillingFlowParams.ProductDetailsParams
                                                                .newBuilder()
                                                                .setProductDetails(productDetails)
                                                                .build()))
                                        .build();
                        // The activity passed to googlePay hosts the billing UI.
                        billingClient.launchBillingFlow(activity, flowParams);
                    } else {
                        _toastEvent.postValue(getString(R.string.query_product_info_failed));
                    }
                });
    }

    /**
     * Sends the selected pack id and the purchase token to the backend. On success it broadcasts
     * ACTION_PAY_SUCCESS, which paySuccessReceiver turns into the toast. On failure the response's
     * data field, not its message, becomes the toast text. Progress shows from subscription until
     * the call ends either way.
     */
    private void handlePurchase(Purchase purchase) {
        disposables.add(
                App.getInstance()
                        .getRestAPI()
                        .apiService()
                        .checkGooglePay(
                                new CheckGooglePayDto(
                                        selectedAddonPack.id,
                                        purchase.getPurchaseToken(),
                                        "product",
                                        "com.ai.zy.recpoint.app"))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(
                                data -> {
                                    if (data.isSuccess()) {
                                        localBroadcastManager.sendBroadcast(
                                                new Intent(ACTION_PAY_SUCCESS));
                                    } else {
                                        _toastEvent.setValue(data.data);
                                    }
                                })
                        .doOnSubscribe(disposable -> _progress.setValue(true))
                        .doFinally(() -> _progress.setValue(false))
                        .subscribe());
    }

    /**
     * Releases what the constructor set up: the receiver, the billing connection and any pending
     * network calls, whose callbacks would otherwise still write to this view model's LiveData.
     */
    @Override
    protected void onCleared() {
        localBroadcastManager.unregisterReceiver(paySuccessReceiver);
        billingClient.endConnection();
        disposables.clear();
    }
}
