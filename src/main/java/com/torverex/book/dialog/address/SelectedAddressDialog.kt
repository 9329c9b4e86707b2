/*
 * A bottom dialog that lets the user pick a province, then a city, then an area, from a list read
 * out of the `address.json` asset. Each level is a page in a ViewPager2, and TabLayoutMediator
 * links each page to a tab. When the user picks an item, that level's listener stores the value
 * and clears every lower level. It then rebuilds the tabs and pages through refreshTabs and moves
 * to the last page. Picking an area reports all three values to ResultListener and closes the
 * dialog. Builder passes the starting selection and the listener in before the view is built.
 */
package com.torverex.book.dialog.address

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.dialog.BaseDialogFragment
import app.dialog.DialogConfig
import com.torverex.base.utils.GsonUtils
import com.torverex.book.R
import com.torverex.book.bean.AreaProvinceBean
import kotlinx.android.synthetic.main.dialog_selected_address.*
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * 地址选择器
 */
class SelectedAddressDialog : BaseDialogFragment {

    constructor()
    constructor(context: Context, config: DialogConfig?) : super(context, config)

    /**
     * Loaded on the first refreshTabs call, from initView, and reused after that.
     */
    private val addressList: List<AreaProvinceBean> by lazy { readAddressJson() }

    private var resultListener: ResultListener? = null
    private var province: String? = null
    private var city: String? = null
    private var area: String? = null

    private lateinit var viewPager: ViewPager2
    private lateinit var pageAdapter: FragmentPageAdapter
    private lateinit var titleList: ArrayList<String>

    /**
     * Picking the same province again returns early, so the city and area already chosen are kept.
     */
    private val provinceFragment: AddressFragment by lazy {
        AddressFragment.newInstance().apply {
            setListener(object : ItemListener {
                override fun onItemSelected(value: String) {
                    if (province == value) {
                        return
                    }
                    province = value
                    city = null
                    area = null
                    refreshTabs()
                    // Example: a new province clears city and area. refreshTabs then builds two
                    // tabs, the province and a "请选择" city tab, so `itemCount - 1` is 1 and the
                    // pager opens the city page.
                    viewPager.currentItem = pageAdapter.itemCount - 1
                    pageAdapter.notifyDataSetChanged()
                }
            })
        }
    }

    private val cityFragment: AddressFragment by lazy {
        AddressFragment.newInstance().apply {
            setListener(object : ItemListener {
                override fun onItemSelected(value: String) {
                    if (city == value) {
                        return
                    }
                    city = value
                    area = null
                    refreshTabs()
                    viewPager.currentItem = pageAdapter.itemCount - 1
                    pageAdapter.notifyDataSetChanged()
                }
            })
        }
    }

    private val areaFragment: AddressFragment by lazy {
        AddressFragment.newInstance().apply {
            setListener(object : ItemListener {
                override fun onItemSelected(value: String) {
                    area = value
                    // Any level that is still null is reported as an empty string.
                    resultListener?.onAddressSelected(province ?: "", city ?: "", area ?: "")
                    dismiss()
                }
            })
        }
    }

    /**
     * titleList is rebuilt in refreshTabs in the same order the fragments are added, so `position`
     * picks the title of the matching page.
     */
    private fun bindTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.text = titleList[position]
    }

    override fun initView(view: View) {
        super.initView(view)
        titleList = arrayListOf()
        pageAdapter = FragmentPageAdapter(childFragmentManager, lifecycle)

        viewPager = view_pager.apply {
            adapter = pageAdapter
            // One page on each side of the current page is kept alive by the pager.
            offscreenPageLimit = 1
        }

        val tabLayoutMediator =
            TabLayoutMediator(tab_layout, viewPager) { tab, position -> bindTabTitle(tab, position) }
        tabLayoutMediator.attach()

        // Builds the first tabs from the values given by setSelectedAddress. With Builder's
        // default empty strings, only the province tab appears.
        this.refreshTabs(true)
        pageAdapter.notifyDataSetChanged()
    }

    /**
     * The file's lines are joined with no separators before Gson parses them. If the file cannot
     * be read or parsed, the result is an empty list, so the province page shows no items.
     */
    private fun readAddressJson(): List<AreaProvinceBean> {
        val assetsInputStream = resources.assets
        val buffer = StringBuffer()
        try {
            val inputStreamReader =
                InputStreamReader(assetsInputStream.open("address.json"), Charsets.UTF_8)
            val bufferedReader = BufferedReader(inputStreamReader)
            var str: String?
            while (bufferedReader.readLine().also { str = it } != null) {
                buffer.append(str)
            }
            inputStreamReader.close()
            bufferedReader.close()
            return GsonUtils.fromJsonList(
                buffer.toString(),
                AreaProvinceBean::class.java
            ) ?: arrayListOf()
        } catch (e: Throwable) {
            return arrayListOf()
        }
    }

    /**
     * Only stores the values; the tabs pick them up on the next refreshTabs call.
     */
    fun setSelectedAddress(province: String?, city: String?, area: String?) {
        this.province = province
        this.city = city
        this.area = area
    }

    fun setResultListener(resultListener: ResultListener?) {
        this.resultListener = resultListener
    }

    /**
     * Starts from empty lists each time and adds the same lazily created fragments again. This
     * gives 1 to 3 tabs, depending on which levels are filled in.
     */
    fun refreshTabs(needCallRefreshData: Boolean = false) {
        titleList.clear()
        pageAdapter.clearFragments()

        //省份
        titleList.add(if (province.isNullOrEmpty()) "请选择" else province!!)
        //添加省份的Fragment
        pageAdapter.addFragment(provinceFragment)
        provinceFragment.updateAddresses(addressList.map { it.provinceName }, province)
        // The city tab is added as soon as a province is set, even when no city has been chosen
        // yet.
        if (province.isNullOrEmpty() && city.isNullOrEmpty()) return

        //城市
        titleList.add(if (city.isNullOrEmpty()) "请选择" else city!!)
        pageAdapter.addFragment(cityFragment)
        // The province is matched by exact name. If nothing matches, the city page gets an empty
        // list.
        val selectProvince = addressList.firstOrNull { it.provinceName == province }
        cityFragment.updateAddresses(selectProvince?.mallCityList?.map { it.cityName }
            ?: arrayListOf(), city)
        // Likewise, the area tab appears once a city is set, with "请选择" as its title until an area
        // is picked.
        if (city.isNullOrEmpty() && area.isNullOrEmpty()) return

        //地区
        titleList.add(if (area.isNullOrEmpty()) "请选择" else area!!)
        pageAdapter.addFragment(areaFragment)
        // If the province or the city is not found, the area page gets an empty list.
        val selectCity = selectProvince?.mallCityList?.firstOrNull { it.cityName == city }
        areaFragment.updateAddresses(selectCity?.mallAreaList?.map { it.areaName }
            ?: arrayListOf(), area)
    }

    interface ResultListener {
        fun onAddressSelected(province: String, city: String, area: String)
    }

    interface ItemListener {
        fun onItemSelected(value: String)
    }

    class Builder(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_selected_address) :
        BaseDialogFragment.Builder<Builder, SelectedAddressDialog>(context, layoutRes) {
        /**
         * Builder defaults to empty strings, which refreshTabs treats the same as null through
         * `isNullOrEmpty`.
         */
        private var province: String? = ""
        private var city: String? = ""
        private var area: String? = ""
        private var resultListener: ResultListener? = null

        init {
            // Every dialog made by this Builder is placed at the bottom of the screen.
            setGravity(Gravity.BOTTOM)
        }

        /**
         * The selection and listener are set on the new dialog before it is returned, so they are
         * in place when initView runs.
         */
        override fun create(): SelectedAddressDialog {
            val dialog = SelectedAddressDialog(context, config)
            dialog.setSelectedAddress(province, city, area)
            dialog.setResultListener(resultListener)
            return dialog
        }

        fun setSelection(province: String?, city: String?, area: String?): Builder {
            this.province = province
            this.city = city
            this.area = area
            return this
        }

        fun setResultListener(resultListener: ResultListener): Builder {
            this.resultListener = resultListener
            return this
        }
    }
}
