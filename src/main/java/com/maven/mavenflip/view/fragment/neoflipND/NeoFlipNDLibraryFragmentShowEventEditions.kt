package com.maven.mavenflip.view.fragment.neoflipND

import com.maven.mavenflip.model.neoflipND.LibraryEventItem

internal class NeoFlipNDLibraryFragmentShowEventEditions(private val fragment: NeoFlipNDLibraryFragment) : (LibraryEventItem) -> Unit {

    override fun invoke(event: LibraryEventItem) {

        // Salva o evento na memória
        fragment.libraryEvent = event

        // Seta no flag do "returnTypeView" a visualização atual
        fragment.returnTypeView = NeoFlipNDLibraryFragment.NeoFlipLibraryTypeView.DashBoard

        // Seta o typeView para esconder a tela atual e mostrar a lista de edições do evento
        fragment.typeView = NeoFlipNDLibraryFragment.NeoFlipLibraryTypeView.Events

        // Inicia o método para recarregar o recyclerview
        fragment.loadManager()

    }

}
