package com.maven.mavenflip.view.fragment.neoflip

import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.view.adapter.neoflipHarpers.NeoFlipHarpersHorizontalAdapter

internal class NeoFlipLibraryFragmentLoadDataDashboardAdapterHomeClosure5x1(
    private val app: MavenFlipApp,
    private val fragment: NeoFlipLibraryFragment
) : (Issue, Boolean) -> Unit {
    override fun invoke(issueItem: Issue, toggleValue: Boolean) {
        val issueByEd = app.datasourceReadonly.getIssueByEd(issueItem.ed)
        val pub =
            app.datasourceReadonly.getPublish(issueByEd.idPublish!!)
        if (!toggleValue) {
            app.datasourceWrite.insertFavorite(
                pub.cd,
                issueItem.ed,
                -1,
                issueItem.capaedicao,
                issueItem.data,
                issueItem.titulo
            )
        } else {
            app.datasourceReadonly.deleteFavorite(
                pub.cd,
                issueItem.ed
            )
        }
        fragment.recyclerMain?.let {
            val adapter = it.adapter as NeoFlipHarpersHorizontalAdapter
            adapter.lstFavorite = app.datasourceReadonly.getFavorites(true)
        }
    }
}
