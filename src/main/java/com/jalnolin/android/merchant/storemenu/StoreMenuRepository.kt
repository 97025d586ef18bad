package com.jalnolin.android.merchant.storemenu

import android.util.Log
import com.jalnolin.android.merchant.base.models.menu.Category
import com.jalnolin.android.merchant.base.models.menu.ModifierGroup
import com.jalnolin.android.merchant.base.models.menu.Product
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ProductEntity
import com.jalnolin.android.merchant.service.util.ApiErrors
import com.jalnolin.android.merchant.service.util.Result

class StoreMenuRepository {

    class ProductComparator<T> : Comparator<T> {
        /**
         * Arguments are swapped so higher priority comes first: priorities 1, 5, 3 sort as 5, 3,
         * 1. Non-ProductEntity items throw.
         */
        override fun compare(o1: T, o2: T): Int = compareValues((o2 as ProductEntity).priority,
                (o1 as ProductEntity).priority)
    }

    internal object OnDeleteSuccessAction : g.a.w.a {
        override fun run() {
            Log.d(TAG, "delete store menu db successfully")
        }
    }

    internal object OnDeleteErrorConsumer : g.a.w.d<Throwable> {
        override fun accept(e: Throwable) {
            // The message is appended with no separator; a null message appends the text "null".
            Log.e(TAG, "failed to delete store menu db" + e.message)
        }
    }

    internal object MenuDataCombiner : g.a.w.e<Result<List<Category>>, Result<List<Product>>, Result<List<ModifierGroup>>, StoreMenuState.MenuContents> {
        override fun a(categories: Result<List<Category>>,
                          products: Result<List<Product>>,
                          modifierGroups: Result<List<ModifierGroup>>): StoreMenuState.MenuContents {
            // Any error among the three results is thrown instead of building contents, checked in
            // order products, categories, modifier groups.
            ApiErrors.getFirstError(products, categories, modifierGroups)?.let { throw it }

            // Data missing without an error becomes an empty list.
            return StoreMenuState.MenuContents(
                    categories.data ?: emptyList(),
                    products.data ?: emptyList(),
                    modifierGroups.data ?: emptyList()
            )
        }
    }

    internal object CategorySorter : g.a.w.h<List<CategoryEntity>, List<CategoryEntity>> {
        override fun apply(categories: List<CategoryEntity>): List<CategoryEntity> = categories.sortedWith(CategoryComparator())

        class CategoryComparator<T> : Comparator<T> {
            // Ascending, the opposite of ProductComparator: 1, 5, 3 sort as 1, 3, 5; sortedWith
            // keeps equal priorities in input order.
            override fun compare(o1: T, o2: T): Int = compareValues((o1 as CategoryEntity).priority,
                    (o2 as CategoryEntity).priority)
        }
    }

    /**
     * Inputs are ignored; the result is always true.
     */
    internal object AlwaysTrueCombinerA : g.a.w.f<List<Long>, List<Long>, List<Long>, List<Long>, Boolean> {
        override fun a(t1: List<Long>, t2: List<Long>, t3: List<Long>, t4: List<Long>): Boolean = true
    }

    internal object AlwaysTrueCombinerB : g.a.w.f<List<Long>, List<Long>, List<Long>, List<Long>, Boolean> {
        override fun a(t1: List<Long>, t2: List<Long>, t3: List<Long>, t4: List<Long>): Boolean = true
    }
}
