package com.maven.mavenflip.view.fragment.neoflipND

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.maven.mavenflip.MavenFlipApp
import com.maven.mavenflip.R
import com.maven.mavenflip.model.Issue
import com.maven.mavenflip.util.DeviceUtil
import com.maven.mavenflip.util.extension.observeOnce
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDEditionActivity
import com.maven.mavenflip.view.activity.neoflipND.NeoFlipNDLoginCpfActivity
import com.maven.mavenflip.view.adapter.neoflipND.NeoFlipNDHomeAdapter
import com.maven.mavenflip.viewmodel.IssueViewModel
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NeoFlipNDListEditionAllFragment : Fragment(),
    AdapterView.OnItemSelectedListener {

    private var layoutFilter : ViewGroup? = null
    private var recyclerAll : RecyclerView? = null
    private var spinnerYear : Spinner? = null
    private var spinnerMonth : Spinner? = null
    private var progressBar : ViewGroup? = null

    // Lista de backup das edições exibidas antes de uma pesquisa
    private var listBack : List<Issue>? = null

    // Método para criar a view na activity
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Ajusta a tela para a orientação padrão
        requireActivity().requestedOrientation = if (DeviceUtil.isTablet(requireContext())) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val root = inflater.inflate(R.layout.fragment_neo_flip_nd_list_edition_all, container, false)

        layoutFilter = root.findViewById(R.id.layoutFilter)
        recyclerAll = root.findViewById(R.id.recyclerAll)
        spinnerYear = root.findViewById(R.id.spinnerYear)
        spinnerMonth = root.findViewById(R.id.spinnerMonth)
        progressBar = root.findViewById(R.id.progressBar)

        return root

    }

    override fun onDestroy() {
        super.onDestroy()

        // Remove os dados da memória
        this.layoutFilter = null
        this.recyclerAll = null
        this.spinnerYear = null
        this.spinnerMonth = null
        this.progressBar = null

    }

    // Método responsável por carregar a tela
    override fun onResume() {
        super.onResume()

        // Carrega a classe responsável por buscar os dados no banco e preencher o spinner de anos e meses
        loadView()

    }

    // Método para voltar as ultimas buscas antes de fazer uma pesquisa avançada ou simples!
    fun reloadDefault() {

        // Chama a tela para voltar o recyclerview
        this.layoutFilter?.visibility = VISIBLE

        // Verifica se a lista de backup foi preenchida
        if (this.listBack != null) loadGrid(listBack!!)

        // Reposta a lista de backup como nula!
        this.listBack = null

    }

    // Recarrega a recycler
    fun reload() {
        this.createRecycler()
    }

    // Método responsável por receber o result de busca e carregar o recyclerview
    fun loadCompactSearch(listIssue: List<Issue>) {

        // Esconde a tela responsável por filtrar o ano e o mês
        this.layoutFilter?.visibility = GONE

        // Verifica se o recyclerAll já possui uma lista carregada
        if (this.recyclerAll != null) {

            // Verifica se o adapter do recyclerView foi instanciado!
            if (this.recyclerAll!!.adapter != null) {

                // Carrega o adapter atual
                val adapter = (this.recyclerAll!!.adapter as NeoFlipNDHomeAdapter)

                // Preenche a lista de backup, só com a lista de antes da primeira busca!
                if (this.listBack == null) this.listBack = adapter.lstIssue

            }

            // Inicia o método para criar o grid
            this.loadGrid(listIssue)

        }

    }

    private fun loadView() {

        // Inicia o método para preencher o spinner dos anos
        this.createSpinnerYear()

        // Inicia o método para preencher o spinner dos meses
        this.createSpinnerMonth()

        // Inicia o método para criar o recyclerView e preencher as edições
        this.createRecycler()

    }

    // Método utilizado para retornar o valor que o GridLayoutManager vai utilizar de span count
    private fun getSpanCount() : Int {

        return if (DeviceUtil.isTablet(requireContext())) {

            if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 7

            else 5

        } else 3

    }

    // Valida se a edição é gratuita
    private fun isFree(issue: Issue) : Boolean {

        return issue.acesso.lowercase(Locale.getDefault()) == this.getString(R.string.type_access_free)

    }

    private fun createSpinnerYear() {

        // Carrega o ano inicial
        val yearFirst = this.resources.getString(R.string.filtro_ano_inicial)

        if (yearFirst.isNotEmpty()) {

            val lst = ArrayList<String>()

            // Instancia a data atual
            val calendar = Calendar.getInstance()
            calendar.time = Date()

            var count = yearFirst.toInt()

            val year = calendar[Calendar.YEAR]

            // Verifica se o ano atual não é menor que o ano inicial
            if (count <= year) {

                // Preenche a lista de anos
                while (count != year) {

                    lst.add(0, count.toString())
                    count++

                }

                lst.add(0, year.toString())

            }

            // Verifica se a spinner foi iniciada corretamente
            if (this.spinnerYear != null) {

                // Ajusta o adapter para ser preenchido pela lista de anos
                val mAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, lst)
                mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                // Inicia a spinner de anos setando seu adapter, a seleção inicial e o listener
                this.spinnerYear!!.adapter = mAdapter
                this.spinnerYear!!.setSelection(0, false)
                this.spinnerYear!!.onItemSelectedListener = this

            }

        }

    }

    // Método para preencher a spinner de meses com os dados padronizados
    private fun createSpinnerMonth() {

        // Carrega a lista de meses
        val lst = arrayOf("Todos", "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro")

        // Verifica se a spinner foi iniciada corretamente
        if (this.spinnerMonth != null) {

            // Ajusta o adapter para ser preenchido pela lista de meses
            val mAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, lst)
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            // Inicia a spinner de meses setando seu adapter, a seleção inicial e o listener
            this.spinnerMonth!!.adapter = mAdapter
            this.spinnerMonth!!.setSelection(0, false)
            this.spinnerMonth!!.onItemSelectedListener = this

        }

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        when (id) {
            1L -> {

                // Inicia o método para criar o recyclerView e preencher as edições
                this.createRecycler()

            } else -> {

                // Inicia o método para criar o recyclerView e preencher as edições
                this.createRecycler()

            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        Toast.makeText(requireContext(), "Nada selecionado", Toast.LENGTH_LONG).show()
    }

    // Metodo que filtra por mês
    private fun filterByMonth(lstEdition: List<Issue>, month: Int): List<Issue> {
        val list = mutableListOf<Issue>()

        // verifica o mês de cada edição
        lstEdition.forEach {
            val calendar = Calendar.getInstance()
            calendar.time = Date(it.data)

            // Caso seja do mês selecionado, adiciona a lista
            if (calendar[Calendar.MONTH] == month){
                list.add(it)
            }
        }
        return list
    }

    // Método responsável por popular as edições!
    private fun createRecycler() {

        // Intancia o viewModel das edições
        val model = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(
            IssueViewModel::class.java)

        // Mostra a barra de progressão
        progressBar?.visibility = VISIBLE

        val spinnerYear = this.spinnerYear

        if (spinnerYear != null) {

            val year = spinnerYear.selectedItem as String? ?: ""

            model.getIssueYear(year).observeOnce(viewLifecycleOwner) { it: List<Issue>? ->

                // Chama as edições

                val month = spinnerMonth?.selectedItemPosition

                if (month != null) {
                    var lstEdition = it

                    if (lstEdition == null || lstEdition.isEmpty()) {
                        Toast.makeText(requireContext(), "Sem resultados", Toast.LENGTH_LONG)
                            .show()
                    } else {

                        // Verifica se existe algum mês selecionado
                        if (month > 0) lstEdition = this.filterByMonth(lstEdition, (month - 1))

                        // Verifica se o layout de todos as edições está visível, só preenche caso a visibilidade seja verdadeira!
                        if (this.layoutFilter?.isVisible == true) this.loadGrid(lstEdition)

                    }

                }

                // Esconde a barra de progressão
                progressBar?.visibility = GONE

            }

        }

    }

    private fun loadGrid(listIssue: List<Issue>) {

        // Instancia o database do app
        val ds = (requireActivity().application as MavenFlipApp).datasourceReadonly

        // Cria o adapter com a lista chamada
        val adapter = NeoFlipNDHomeAdapter(
            lstIssue = listIssue,
            lstFavorites = ds.getFavorites(true),
            fncClick = {

                // Instancia o app
                val mActivity : MavenFlipApp = requireActivity().application as MavenFlipApp

                if (mActivity.isLogin || isFree(it)) {

                    // Abre a edição estando logado ou a edição sendo gratuita
                    openEdition(it.ed)

                } else openLogin(ed = it.ed)

            },
            fncClickFavorite = {img, it ->

                // Usa o cd da edição; se estiver vazio, busca o cd na publicação
                val cdPublish =
                    if (!it.cd.isNullOrEmpty()) it.cd!!
                    else ds.getPublish(it.idPublish).cd!!

                // Verifica se é favorito
                if (ds.isFavorite(cdPublish, it.ed)) {

                    // Deleta o favorito da base
                    ds.deleteFavorite(cdPublish, it.ed, -1)

                    // Altera a imagem do item para aviso de não é favorito
                    img.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem))

                } else {

                    // Insere o favorito na base
                    ds.insertFavorite(cdPublish, it.ed, -1, it.capaedicao, it.data, it.titulo)

                    // Altera a imagem do item para favorito
                    img.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_neoflip_nd_favorite_imagem_selected))

                }

            },
            null)

        // Carrega o adapter e seu respectivo gerenciador de span
        if (this.recyclerAll != null) {

            this.recyclerAll!!.adapter = adapter
            this.recyclerAll!!.layoutManager = GridLayoutManager(
                requireContext(),
                this.getSpanCount()
            )

        }

    }

    // Método para abrir a activity de loguin!
    private fun openLogin(ed: String) {

        val intent = Intent(context, NeoFlipNDLoginCpfActivity::class.java)

        val args = Bundle()

        args.putString("ed", ed)

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtras(args)

        activity?.startActivity(intent)

    }

    // Método para abrir a activity e carregar a edição
    private fun openEdition(ed: String) {

        val i = Intent(requireActivity(), NeoFlipNDEditionActivity::class.java)

        val b = Bundle()

        b.putString("ed", ed)

        i.putExtras(b)

        activity?.startActivity(i)

    }

}
