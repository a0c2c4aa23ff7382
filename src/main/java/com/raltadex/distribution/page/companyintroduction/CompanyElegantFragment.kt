/*
 * Shows a company's elegant images in a three-column grid. The company id travels through the
 * fragment arguments into the presenter, which fetches the list and calls back
 * renderCompanyElegant to fill the adapter. Tapping a cell opens the image viewer on every current
 * URL at that position.
 */
package com.raltadex.distribution.page.companyintroduction

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.page.image.ImageActivity
import com.raltadex.distribution.widget.GridItemDecoration

class CompanyElegantFragment : BaseMvpFragment<CompanyElegantPresenter>() {
    companion object {
        private const val KEY_COMPANY_ID = "KEY_COMPANY_ID"
        /**
         * Stores the id in the arguments bundle, which is where companyId reads it back.
         */
        fun getInstance(companyId: Long): CompanyElegantFragment =
                CompanyElegantFragment().apply {
                    arguments = Bundle().apply { putLong(KEY_COMPANY_ID, companyId) }
                }
    }

    override val presenter: CompanyElegantPresenter by lazy {
        CompanyElegantPresenter(companyId, coroutineContext, this)
    }

    override val layoutRes: Int = R.layout.fragment_company_elegant

    /**
     * Falls back to 0 when the fragment was created without arguments.
     */
    private val companyId: Long by lazy { arguments?.getLong(KEY_COMPANY_ID) ?: 0 }

    private val elegantAdapter: CompanyElegantAdapter by lazy { CompanyElegantAdapter() }

    override fun initViews(savedInstanceState: Bundle?) {
        val rv = view!!.findViewById<RecyclerView>(R.id.company_elegant_rv)
        rv.layoutManager = GridLayoutManager(obtainContext(), 3)
        // The URL list is built at click time, so the viewer index matches the tapped cell.
        elegantAdapter.setOnItemClickListener { _, _, position ->
            ImageActivity.gotoActivity(
                    obtainContext(),
                    ArrayList(elegantAdapter.data.map { it.elegantUrl }),
                    position
            )
        }
        rv.adapter = elegantAdapter
        // 7dp spacing converted to pixels
        rv.addItemDecoration(GridItemDecoration.Builder(obtainContext())
                .size((7 * App.app.resources.displayMetrics.density + 0.5f).toInt())
                .color(R.color.white)
                .build())
        // Loading starts last, so the render callback fills an adapter that is already attached to
        // the list.
        presenter.loadCompanyElegant()
    }

    fun renderCompanyElegant(data: List<CompanyElegantModel>) {
        elegantAdapter.setNewData(data)
    }
}
