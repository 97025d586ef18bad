package com.jalnolin.android.merchant.catalog

import d.a.a.h.i_2
import d.a.a.h.m
import d.a.a.h.o
import d.a.a.h.p

// Readers, writers and the response mapper used by CatalogQuery's response classes.

internal object CategoryReader : o.c_2<CatalogQuery.Category> {
    /**
     * These single-object readers only forward to the constructor that takes the reader. All field
     * parsing for each type lives in that constructor, not here.
     */
    override fun a(reader: o): CatalogQuery.Category = CatalogQuery.Category(reader)
}

internal object CategoryListReader : o.b_2<CatalogQuery.Category> {
    /**
     * Each element is built through CategoryReader, so a Category in a list is constructed exactly
     * as a single Category is.
     */
    override fun a(listItemReader: o.a): CatalogQuery.Category = listItemReader.b(CategoryReader)
}

internal object ModifierGroupReader : o.c_2<CatalogQuery.ModifierGroup> {
    override fun a(reader: o): CatalogQuery.ModifierGroup = CatalogQuery.ModifierGroup(reader)
}

internal object ModifierGroupListReader : o.b_2<CatalogQuery.ModifierGroup> {
    override fun a(listItemReader: o.a): CatalogQuery.ModifierGroup = listItemReader.b(ModifierGroupReader)
}

internal object CategoryListWriter : p.b_2<CatalogQuery.Category?> {
    override fun a(list: List<CatalogQuery.Category?>?, listItemWriter: p.a) {
        // A null list writes no entries, just like an empty one. A null element is still passed on
        // as null rather than skipped, so later entries keep their positions. The other object
        // list writers below follow the same rule.
        list?.forEach { category ->
            listItemWriter.b(category?.marshaller())
        }
    }
}

internal object ModifierGroupListWriter : p.b_2<CatalogQuery.ModifierGroup?> {
    override fun a(list: List<CatalogQuery.ModifierGroup?>?, listItemWriter: p.a) {
        list?.forEach { modifierGroup ->
            listItemWriter.b(modifierGroup?.marshaller())
        }
    }
}

internal object ItemReader : o.c_2<CatalogQuery.Item> {
    override fun a(reader: o): CatalogQuery.Item = CatalogQuery.Item(reader)
}

internal object ItemListReader : o.b_2<CatalogQuery.Item> {
    override fun a(listItemReader: o.a): CatalogQuery.Item = listItemReader.b(ItemReader)
}

internal object ItemListWriter : p.b_2<CatalogQuery.Item?> {
    override fun a(list: List<CatalogQuery.Item?>?, listItemWriter: p.a) {
        list?.forEach { item ->
            listItemWriter.b(item?.marshaller())
        }
    }
}

internal object CatalogOperationName : i_2 {
    /**
     * The returned name is a fixed literal, so every call yields the same value regardless of the
     * request's variables.
     */
    override fun a(): String = "CatalogQuery"
}

internal object CatalogReader : o.c_2<CatalogQuery.Catalog> {
    override fun a(reader: o): CatalogQuery.Catalog = CatalogQuery.Catalog(reader)
}

internal object ModifierDetailsReader : o.c_2<CatalogQuery.ModifierDetails> {
    override fun a(reader: o): CatalogQuery.ModifierDetails = CatalogQuery.ModifierDetails(reader)
}

internal object ModifierPricingReader : o.c_2<CatalogQuery.ModifierPricing> {
    override fun a(reader: o): CatalogQuery.ModifierPricing = CatalogQuery.ModifierPricing(reader)
}

internal object ModifierReader : o.c_2<CatalogQuery.Modifier> {
    override fun a(reader: o): CatalogQuery.Modifier = CatalogQuery.Modifier(reader)
}

internal object ModifierListReader : o.b_2<CatalogQuery.Modifier> {
    override fun a(listItemReader: o.a): CatalogQuery.Modifier = listItemReader.b(ModifierReader)
}

internal object SelectionRulesReader : o.c_2<CatalogQuery.SelectionRules> {
    override fun a(reader: o): CatalogQuery.SelectionRules = CatalogQuery.SelectionRules(reader)
}

internal object GroupEntryReader : o.c_2<CatalogQuery.GroupEntry> {
    override fun a(reader: o): CatalogQuery.GroupEntry = CatalogQuery.GroupEntry(reader)
}

internal object GroupEntryListReader : o.b_2<CatalogQuery.GroupEntry> {
    override fun a(listItemReader: o.a): CatalogQuery.GroupEntry = listItemReader.b(GroupEntryReader)
}

internal object ModifierListWriter : p.b_2<CatalogQuery.Modifier?> {
    override fun a(list: List<CatalogQuery.Modifier?>?, listItemWriter: p.a) {
        list?.forEach { modifier ->
            listItemWriter.b(modifier?.marshaller())
        }
    }
}

internal object GroupEntryListWriter : p.b_2<CatalogQuery.GroupEntry?> {
    override fun a(list: List<CatalogQuery.GroupEntry?>?, listItemWriter: p.a) {
        list?.forEach { groupEntry ->
            listItemWriter.b(groupEntry?.marshaller())
        }
    }
}

internal object ItemDetailsReader : o.c_2<CatalogQuery.ItemDetails> {
    override fun a(reader: o): CatalogQuery.ItemDetails = CatalogQuery.ItemDetails(reader)
}

internal object ItemPricingReader : o.c_2<CatalogQuery.ItemPricing> {
    override fun a(reader: o): CatalogQuery.ItemPricing = CatalogQuery.ItemPricing(reader)
}

internal object ItemStatusReader : o.c_2<CatalogQuery.ItemStatus> {
    override fun a(reader: o): CatalogQuery.ItemStatus = CatalogQuery.ItemStatus(reader)
}

internal object ItemOptionReader : o.c_2<CatalogQuery.ItemOption> {
    override fun a(reader: o): CatalogQuery.ItemOption = CatalogQuery.ItemOption(reader)
}

internal object ItemOptionListReader : o.b_2<CatalogQuery.ItemOption> {
    override fun a(listItemReader: o.a): CatalogQuery.ItemOption = listItemReader.b(ItemOptionReader)
}

internal object StringListReader : o.b_2<String> {
    /**
     * List entries here are plain strings and are read directly, with no per-element object
     * reader.
     */
    override fun a(listItemReader: o.a): String = listItemReader.a()
}

internal object ItemOptionListWriter : p.b_2<CatalogQuery.ItemOption?> {
    override fun a(list: List<CatalogQuery.ItemOption?>?, listItemWriter: p.a) {
        list?.forEach { itemOption ->
            listItemWriter.b(itemOption?.marshaller())
        }
    }
}

internal object StringListWriter : p.b_2<String> {
    override fun a(list: List<String>?, listItemWriter: p.a) {
        // Strings go through a() rather than b() because a plain String has no marshaller. The
        // list is typed List<String>, so no null element can reach this call.
        list?.forEach { value ->
            listItemWriter.a(value)
        }
    }
}

internal object ReferenceDetailsReader : o.c_2<CatalogQuery.ReferenceDetails> {
    override fun a(reader: o): CatalogQuery.ReferenceDetails = CatalogQuery.ReferenceDetails(reader)
}

internal object OptionDetailsReader : o.c_2<CatalogQuery.OptionDetails> {
    override fun a(reader: o): CatalogQuery.OptionDetails = CatalogQuery.OptionDetails(reader)
}

internal object EntryReferenceReader : o.c_2<CatalogQuery.EntryReference> {
    override fun a(reader: o): CatalogQuery.EntryReference = CatalogQuery.EntryReference(reader)
}

internal object DataMapper : m<CatalogQuery.Data> {
    /**
     * This is the entry point for the whole response. It builds Data from the root reader in the
     * same way the single-object readers build their types.
     */
    override fun a(reader: o): CatalogQuery.Data = CatalogQuery.Data(reader)
}
