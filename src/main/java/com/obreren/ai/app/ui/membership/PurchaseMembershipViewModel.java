/*
 * Connects the membership screen to the server and Google Play Billing. On creation it opens a
 * billing connection, registers an in-process receiver for the pay-success action, and loads the
 * plan list (grouped by memberType) and the user's membership into LiveData. A purchase runs in
 * order: googlePay checks the stored member level, queries the Play subscription product and
 * launches the billing flow. The billing listener then passes a completed purchase to
 * handlePurchase, which verifies it with the server, and acknowledgePurchase acknowledges it and
 * broadcasts success. The receiver reacts by refreshing the stored member level, and selectedPlan
 * carries the plan from starting the purchase to verifying it.
 */
package com.obreren.ai.app.ui.membership;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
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
import com.obreren.ai.app.data.entity.CheckGooglePayDto;
import com.obreren.ai.app.data.entity.Plan;
import com.obreren.ai.app.data.entity.UserMember;
import com.obreren.ai.app.ui.BaseViewModel;
import com.obreren.ai.app.util.NetworkErrorHandler;
import com.obreren.ai.app.util.SingleLiveEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

public class PurchaseMembershipViewModel extends BaseViewModel {
    /**
     * Holds request subscriptions so onCleared can cancel them; the refresh started by the
     * pay-success receiver is not added here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BillingClient billingClient;
    private final LocalBroadcastManager localBroadcastManager;
    private final BroadcastReceiver paySuccessReceiver;

    /**
     * Keyed by memberType, in the order each type first appears in the server list.
     */
    private final MutableLiveData<LinkedHashMap<Integer, List<Plan>>> _currentPlans = new MutableLiveData<>();
    final LiveData<LinkedHashMap<Integer, List<Plan>>> plans = _currentPlans;

    private final MutableLiveData<UserMember> _userMember = new MutableLiveData<>();
    final LiveData<UserMember> userMember = _userMember;

    private final MutableLiveData<Boolean> _progress = new MutableLiveData<>();
    final LiveData<Boolean> progress = _progress;

    private final SingleLiveEvent<String> _toastEvent = new SingleLiveEvent<>();
    final LiveData<String> toastEvent = _toastEvent;

    /**
     * Set by googlePay before the billing flow and read by handlePurchase to send the plan id for
     * verification.
     */
    private Plan selectedPlan = null;

    public PurchaseMembershipViewModel(Application application) {
        super(application);

        // Initialize BillingClient
        billingClient = BillingClient.newBuilder(application)
                .setListener((billingResult, purchases) -> {
                    // Only an OK result that carries purchases is handled; canceled or failed
                    // flows produce no action here.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            // Purchases in other states, such as pending, are skipped, and the
                            // loop stops after the first purchased one.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // 处理购买成功
                                handlePurchase(purchase);
                                break;
                            }
                        }
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().enablePrepaidPlans().build())
                .enableAutoServiceReconnection()
                .build();
        // Start connection to BillingClient
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Initialize BroadcastReceiver
        localBroadcastManager = LocalBroadcastManager.getInstance(application);
        paySuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only to the pay-success action that acknowledgePurchase sends.
                if ("com.ai.zy.recpoint.app.action.PAY_SUCCESS".equals(intent.getAction())) {
                    // 处理支付成功
                    _toastEvent.setValue(getString(R.string.pay_success));
                    // Refreshes membership after payment and stores the new level, so the next
                    // googlePay level check blocks a second purchase; the userMember LiveData is
                    // not updated by this path.
                    App.getInstance().getRestAPI()
                            .apiService()
                            .getUserMember()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess(data -> {
                                if (data.isSuccess()) {
                                    App.getInstance()
                                            .getDataStoreManager()
                                            .saveMemberLevel(data.data.memberLevel)
                                            .subscribe();
                                }
                            })
                            .subscribe();
                }
            }
        };
        // LocalBroadcastManager delivers only within this app's process; the receiver stays
        // registered until onCleared.
        localBroadcastManager.registerReceiver(paySuccessReceiver, new IntentFilter("com.ai.zy.recpoint.app.action.PAY_SUCCESS"));
        fetchCommodityList();
        fetchUserMember();
    }

    private void fetchUserMember() {
        disposables.add(
                App.getInstance().getRestAPI()
                        .apiService()
                        .getUserMember()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                                    // A failed or empty response leaves userMember unset, so the
                                    // activity keeps treating the user as not subscribed.
                                    if (data.isSuccess() && data.data != null) {
                                        _userMember.setValue(data.data);
                                    }
                                }
                        ));
    }

    private void fetchCommodityList() {
        disposables.add(App.getInstance().getRestAPI()
                .apiService()
                .getCommodityList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            if (data.isSuccess()) {
                                // For example, plans of types 5, 6, 5 become {5: [first, third],
                                // 6: [second]}; within each group the order follows the server.
                                _currentPlans.setValue(data.data.plans
                                        .stream()
                                        .collect(Collectors.groupingBy(plan -> plan.memberType,
                                                LinkedHashMap::new,
                                                Collectors.toList())));
                            } else {
                                // A server-reported failure shows the response message, while a
                                // network error below shows the handler's text.
                                _toastEvent.setValue(data.message);
                            }
                        },
                        throwable -> {
                            _toastEvent.setValue(NetworkErrorHandler.getErrorMessage(throwable));
                        }
                ));
    }

    public void googlePay(Activity activity, Plan plan) {
        disposables.add(App.getInstance()
                .getDataStoreManager()
                .getMemberLevel()
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(memberLevel -> {
                    // Any stored level above 1 counts as already a member, so the purchase stops
                    // before Play is queried.
                    if (memberLevel > 1) {
                        _toastEvent.setValue(getString(R.string.already_member));
                        return;
                    }

                    // postValue is used because the billing callback below may run off the main
                    // thread.
                    _progress.postValue(true);
                    selectedPlan = plan;
                    // Queries a single subscription product whose id is the plan's googleId.
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId(selectedPlan.googleId)
                                                            .setProductType(BillingClient.ProductType.SUBS)
                                                            .build()))
                                    .build(),
                            (billingResult, queryProductDetailsResult) -> {
                                _progress.postValue(false);
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // 处理商品列表
                                    ProductDetails productDetailsToPurchase = queryProductDetailsResult.getProductDetailsList().get(0);
                                    final String offerToken = getOfferToken(productDetailsToPurchase);
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(
                                                    ImmutableList.of(
                                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                    .setProductDetails(productDetailsToPurchase)
                                                                    .setOfferToken(offerToken)
                                                                    .build()
                                                    )
                                            )
                                            .build();
                                    // Launch the billing flow
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                } else {
                                    // 处理错误
                                    _toastEvent.postValue(getString(R.string.query_product_info_failed));
                                }
                            });

                }));
    }

    private void handlePurchase(Purchase purchase) {
        disposables.add(App.getInstance()
                .getRestAPI()
                .apiService()
                .checkGooglePay(new CheckGooglePayDto(selectedPlan.id, purchase.getPurchaseToken(), "subscription", "com.ai.zy.recpoint.app"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(data -> {
                    if (data.isSuccess()) {
                        // Acknowledgement happens only after the server accepts the token; on
                        // rejection the response's data field becomes the toast text.
                        acknowledgePurchase(purchase);
                    } else {
                        _toastEvent.setValue(data.data);
                    }
                })
                .doOnSubscribe(disposable -> {
                    // Progress shows on subscribe and is hidden in doFinally, so it clears on
                    // success, error or disposal.
                    _progress.setValue(true);
                })
                .doFinally(() -> {
                    _progress.setValue(false);
                })
                .subscribe());
    }

    private static String getOfferToken(ProductDetails productDetailsToPurchase) {
        final String offerToken;
        // Returns the first offer's token when the product has subscription offers, and a blank
        // token when the list is null or empty.
        if (productDetailsToPurchase.getSubscriptionOfferDetails() != null && !productDetailsToPurchase.getSubscriptionOfferDetails().isEmpty()) {
            offerToken = productDetailsToPurchase.getSubscriptionOfferDetails().get(0).getOfferToken();
        } else {
            offerToken = "";
        }
        return offerToken;
    }

    public void acknowledgePurchase(Purchase purchase) {
        // An already acknowledged purchase skips the call and announces success straight away.
        if (purchase.isAcknowledged()) {
            // 通知支付成功
            localBroadcastManager.sendBroadcast(new Intent("com.ai.zy.recpoint.app.action.PAY_SUCCESS"));
            return;
        }
        // Play Billing refunds purchases left unacknowledged, so success is broadcast only after
        // an OK acknowledgement; a non-OK result sends nothing.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 通知支付成功
                        localBroadcastManager.sendBroadcast(new Intent("com.ai.zy.recpoint.app.action.PAY_SUCCESS"));
                    }
                });
    }

    @Override
    protected void onCleared() {
        // Unregisters the receiver, closes the billing connection and cancels tracked requests, so
        // their callbacks stop updating this ViewModel.
        localBroadcastManager.unregisterReceiver(paySuccessReceiver);
        billingClient.endConnection();
        disposables.clear();
    }
}
