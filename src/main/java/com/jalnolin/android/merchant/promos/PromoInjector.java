/*
 * Static helpers that give a PromotionsViewModel its AuthRepository and PromotionRepository by
 * writing straight into its fields, so they must be called before the view model uses them.
 */
package com.jalnolin.android.merchant.promos;

import com.jalnolin.android.merchant.network.api.AuthRepository;

public final class PromoInjector {
    public static void injectAuthService(PromotionsViewModel promotionsViewModel, AuthRepository authRepository) {
        // Each call replaces the previous value.
        promotionsViewModel.authService = authRepository;
    }

    public static void injectPromotionsManager(PromotionsViewModel promotionsViewModel, PromotionRepository promotionRepository) {
        promotionsViewModel.promotionsManager = promotionRepository;
    }
}
