/*
 * Shows modifier groups in a RecyclerView through ModifierGroupAdapter, swapping in an empty view
 * when there are none. The host context must implement ModifierGroupListener; onAttach stores it,
 * and the lazy adapter takes it on first use. Callers push the list through setModifierItems and
 * ask for one group to be redrawn through showModifierGroup.
 */
package com.jalnolin.android.merchant.storemenu.modifiers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.storemenu.ColorChangeItemAnimator
import com.jalnolin.android.merchant.storemenu.ModifierGroupAdapterItem
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.showOrHide

class ModifiersFragment : BaseFragment() {

    companion object ModifiersFragmentFactory {

        fun newInstance() = ModifiersFragment()

        val tag: String = ModifiersFragment::class.java.name ?: ""
    }

    interface ModifierGroupListener {
        fun onModifierGroupSelected(modifierGroup: ModifierGroupEntity)
    }

    private var listener: ModifierGroupListener? = null
    /**
     * Lazy so it picks up the listener from onAttach. If it were first used before attach, it
     * would keep a null listener for good.
     */
    private val adapter by lazy { ModifierGroupAdapter(listener) }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // Rethrows with the host and this fragment named, so a wrong host fails at attach rather
        // than at the first selection.
        listener = try {
            ctx as ModifierGroupListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$ctx must implement ${ModifierGroupListener::class.java.simpleName} on $this")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container this returns null and the fragment has no view.
        return container?.inflate(R.layout.fragment_store_menu_modifiers)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list view
        // itself.
        view.findViewById<RecyclerView>(ViewIds.modifierGroupsRv).let {
            LinearLayoutManager(it.context).also { llm ->
                it.setHasFixedSize(true)
                it.layoutManager = llm
                it.adapter = adapter
                it.itemAnimator = ColorChangeItemAnimator(ctx = it.context)
            }
        }
    }

    /**
     * Only the group's uuid is passed on; the entity's other fields are not used here.
     */
    fun showModifierGroup(modifierGroup: ModifierGroupEntity) {
        adapter.refreshItem(modifierGroup.modifierGroupUuid)
    }

    fun setModifierItems(modifierGroupAdapterItemList: List<ModifierGroupAdapterItem>) {
        adapter.setItems(modifierGroupAdapterItemList)
        updateEmptyState(modifierGroupAdapterItemList.isEmpty())
    }

    /**
     * Both lookups go through the nullable view, so this does nothing without a view. Otherwise
     * exactly one of the empty group and the list is visible.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        view?.findViewById<Group>(ViewIds.noModifiersView)?.showOrHide(isEmpty)
        view?.findViewById<RecyclerView>(ViewIds.modifierGroupsRv)?.showOrHide(isEmpty.not())
    }
}
