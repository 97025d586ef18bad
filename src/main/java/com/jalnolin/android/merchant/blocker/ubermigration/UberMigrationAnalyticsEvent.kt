/*
 * Collects analytics attributes for the migration carousel. Callers fill an optional-field
 * Builder, then build() passes it to the private constructor, which copies each field that was set
 * into a named attribute. Fields left null are left out rather than written as empty values. The
 * Builder stays mutable, so each build() reads whatever values it holds at that moment.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import com.jalnolin.android.merchant.analytics.EventParams

class UberMigrationAnalyticsEvent private constructor(builder: Builder) : EventParams() {

    /**
     * Returns the Type attribute, which is present only if setType was given a page or a non-null
     * type string before build().
     */
    fun getType() = getAttributes()["Type"]

    init {
        // The page list is joined with joinToString's default ", " separator, using each page's
        // toString().
        builder.getCarouselOrder()?.let { putAttribute("Carousel Order", it.joinToString()) }
        builder.getTitle()?.let { putAttribute("Title", it) }
        builder.getItemNumber()?.let { putAttribute("Item Number", it.toString()) }
        // Stored as the enum name, for example BLACK.
        builder.getMigrationState()?.let { putAttribute("Migration State", it.name) }
        builder.getOrigin()?.let { putAttribute("Origin", it) }
        builder.getType()?.let { putAttribute("Type", it) }
        builder.getLabel()?.let { putAttribute("Label", it) }
    }

    class Builder {
        fun build() = UberMigrationAnalyticsEvent(this)

        private var carouselOrder: List<UberMigrationPage>? = null
        private var title: String? = null
        private var itemNumber: Int? = null
        private var migrationState: MigrationState? = null
        private var origin: String? = null
        private var type: String? = null
        private var label: String? = null

        fun getCarouselOrder(): List<UberMigrationPage>? = carouselOrder
        fun getTitle(): String? = title
        fun getItemNumber(): Int? = itemNumber
        fun getMigrationState(): MigrationState? = migrationState
        fun getOrigin(): String? = origin
        fun getType(): String? = type
        fun getLabel(): String? = label

        fun setCarouselOrder(carouselOrder: List<UberMigrationPage>): Builder {
            this.carouselOrder = carouselOrder
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setItemNumber(itemNumber: Int): Builder {
            this.itemNumber = itemNumber
            return this
        }

        fun setMigrationState(migrationState: MigrationState): Builder {
            this.migrationState = migrationState
            return this
        }

        fun setOrigin(origin: String): Builder {
            this.origin = origin
            return this
        }

        fun setLabel(label: String): Builder {
            this.label = label
            return this
        }

        /**
         * The page's name takes priority over the type string. For example,
         * setType(UberMigrationPage.CREDS, "x") stores "CREDS". If both arguments are null, type
         * is reset to null, so the Type attribute is then left out.
         */
        fun setType(page: UberMigrationPage? = null, type: String? = null): Builder {
            this.type = page?.name ?: type
            return this
        }
    }
}
