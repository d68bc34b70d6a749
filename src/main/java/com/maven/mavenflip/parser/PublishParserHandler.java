/*
 * Reads the publisher catalog XML. The Cliente element supplies client settings and a Theme, each
 * Revista becomes a PublishIssue that copies those settings, and each Edicao with attributes
 * becomes an Issue appended to the current PublishIssue. nivel tracks element depth so Banner
 * elements are sorted into app-level banners at depth 3 and per-publication banners at depth 5;
 * the latter go to their PublishIssue when the Revista closes. Text content fills the last
 * edition's cover, id, access and share link, and the banner HTML. A Revista with a
 * categoryIssueUrl also fetches menu JSON over HTTP, saves it to shared preferences and posts it
 * on EventBus.
 */
package com.maven.mavenflip.parser;

import android.content.Context;
import android.preference.PreferenceManager;

import com.maven.mavenflip.events.EventMenuJson;
import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.model.PublishIssue;
import com.maven.mavenflip.model.Theme;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PublishParserHandler extends DefaultHandler {

    private ArrayList<Publish> publishList;
    private ArrayList<Banner> bannerAppList;
    private ArrayList<Banner> bannerPublishList;
    /**
     * The Revista currently open; Edicao, Acesso and the text handlers write into its editions, so
     * a Revista must come before them.
     */
    private PublishIssue publishAtual;

    /**
     * Client settings from the Cliente element. They are copied into each Revista when it opens,
     * so Cliente must come before the Revista elements for them to be copied.
     */
    private String cliente;
    private String ep;
    private String installUrl;
    private String pushUrl;
    private String postItUrl;
    private String registerUrl;
    private String forgetUrl;
    private String cadastroUrl;
    private String urlForgetUsername;
    private String permissionsUrl;
    private String contactUrl;

    private String allowRegister;
    private String allowForget;

    private Theme theme;
    private Stack elementStack;
    private Stack objectStack;
    private Context mContext;

    /**
     * Depth of the current element, with the root at 1: incremented on each start tag and
     * decremented on each end tag.
     */
    private int nivel = 0;

    boolean firstBanners = false;

    /**
     * Raw text of the current Banner, whitespace included; cleared each time a Banner opens.
     */
    private StringBuilder bannerHtml = new StringBuilder();

    public PublishParserHandler(Context context)
    {

        publishList = new ArrayList<Publish>();
        bannerAppList = new ArrayList<Banner>();
        bannerPublishList = new ArrayList<Banner>();
        elementStack = new Stack();
        objectStack = new Stack();
        mContext=context;

    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName,
                             String name, Attributes attributes) throws SAXException {
        // Incremented before the Banner check, so a Banner two levels below the root sees nivel 3:
        // root 1, its child 2, Banner 3.
        nivel++;

        elementStack.push(name);

        if ("Banner".equals(name)) {

            Banner banner = new Banner();
            bannerHtml.setLength(0);

            if(attributes != null && attributes.getLength() > 0) {
                // Integer.valueOf is used here, so a decimal such as "12.5" throws and ends the
                // parse.
                if (attributes.getValue("height") != null) banner.setHeight(Integer.valueOf(attributes.getValue("height")));
                if (attributes.getValue("width") != null) banner.setWidth(Integer.valueOf(attributes.getValue("width")));
                banner.setLink(attributes.getValue("link"));
                banner.setType(attributes.getValue("tipo"));
                banner.setSrc(attributes.getValue("src"));
                banner.setMedia(attributes.getValue("midia"));

                // Only banners with at least one attribute at depth 3 or 5 are stored. A banner at
                // any other depth, or one without attributes, is created but not kept.
                if(this.nivel == 3) {
                    this.bannerAppList.add(banner);
                }else if(this.nivel == 5) {
                    this.bannerPublishList.add(banner);
                }
            }
        }

        if ("Cliente".equals(name)){

            if(attributes != null && attributes.getLength() > 0) {
                cliente = attributes.getValue("nome");
                ep = attributes.getValue("ep");
                installUrl = attributes.getValue("installUrl");
                pushUrl = attributes.getValue("pushUrl");
                postItUrl = attributes.getValue("postItUrl");
                registerUrl = attributes.getValue("registerUrl");
                cadastroUrl = attributes.getValue("cadastroUrl");
                forgetUrl = attributes.getValue("forgetUrl");
                urlForgetUsername = attributes.getValue("urlForgetUsername");
                allowRegister = attributes.getValue("allowRegister");
                allowForget = attributes.getValue("allowForget");
                permissionsUrl = attributes.getValue("permissionsUrl");
                contactUrl = attributes.getValue("contactUrl");

                // A new Theme replaces any earlier one, so the last Cliente with attributes sets
                // the theme.
                Theme theme = new Theme();

                theme.setUrlTheme(attributes.getValue("urltheme"));
                theme.setFontColor(attributes.getValue("fontcolor"));
                System.out.println("font: " + attributes.getValue("fontcolor"));
                theme.setLineColor(attributes.getValue("linecolor"));
                // Any case of "true" enables it; an absent or different value gives false.
                theme.setSystemBarWhite("true".equalsIgnoreCase(attributes.getValue("SystemBarWhite")));

                this.theme = theme;

            }

        }

        if ("Revista".equals(name)) {

            PublishIssue publish = new PublishIssue();

            if(attributes != null && attributes.getLength() > 0) {

                publish.setTitulo(attributes.getValue("titulo"));
                publish.setCapa(attributes.getValue("capaThumb"));
                publish.setCd(attributes.getValue("cd"));
                publish.setType(attributes.getValue("tipo"));
                publish.setPeriodicidade(attributes.getValue("periodicidade"));
                // categoria must be a present integer or the parse stops here.
                publish.setCategoria(Integer.valueOf(attributes.getValue("categoria")));
                publish.setCliente(cliente);

                publish.setEp(ep);
                publish.setInstallUrl(installUrl);
                publish.setPushUrl(pushUrl);
                publish.setPostItUrl(postItUrl);
                // The stored strings become booleans: "TRUE" gives true, and null from a Cliente
                // without the attribute gives false.
                publish.setAllowForget("true".equalsIgnoreCase(allowForget));
                publish.setAllowRegister("true".equalsIgnoreCase(allowRegister));
                publish.setForgetUrl(forgetUrl);
                publish.setRegisterUrl(registerUrl);
                publish.setCadastroUrl(cadastroUrl);
                publish.setUrlForgetUsername(urlForgetUsername);
                publish.setPermissionUrl(permissionsUrl);
                publish.setContactUrl(contactUrl);

                publish.setPrefix(attributes.getValue("prefixo"));
                publish.setSobre(attributes.getValue("sobre"));
                publish.setBackgroundlandscape(attributes.getValue("background-landscape"));
                publish.setBackgroundportrait(attributes.getValue("background-portrait"));
                publish.setLojaProdutoUrl(attributes.getValue("lojaProdutoUrl"));
                publish.setCategoryIssueUrl(attributes.getValue("categoryIssueUrl"));

                // The fetch runs synchronously inside the parse, on whatever thread called
                // parseXml.
                if(publish.getCategoryIssueUrl() != null && !publish.getCategoryIssueUrl().isEmpty()){
                    String menuJson = getCategoryIssueJson(publish.getCategoryIssueUrl());

                    // An empty result, which is also what a failed fetch yields, falls back to the
                    // menuJson stored by an earlier run.
                    if (menuJson.isEmpty()) {
                        menuJson = PreferenceManager.getDefaultSharedPreferences(mContext).getString("menuJson", "");
                    }

                    // Saved with apply, which writes in the background, and then posted to
                    // EventBus subscribers.
                    PreferenceManager.getDefaultSharedPreferences(mContext)
                            .edit()
                            .putString("menuJson", menuJson)
                            .apply();
                    EventBus.getDefault().post(new EventMenuJson(menuJson));
                }

            }

            // Set even for a Revista without attributes, so its Edicao children still have a
            // PublishIssue to join.
            this.publishAtual = publish;
            objectStack.push(publish);
        }else if ("Edicao".equals(name)) {

            if (attributes != null && attributes.getLength() > 0) {
                // An Edicao without attributes adds no Issue, so text under it goes to the
                // previous edition.
                Issue issue = new Issue();

                // cd comes from the enclosing Revista, not from the Edicao itself.
                issue.setCd(publishAtual.getCd());
                issue.setNumero(attributes.getValue("numero"));
                issue.setTitulo(attributes.getValue("titulo"));
                issue.setEd(attributes.getValue("ed"));
                issue.setPeriodicidade(attributes.getValue("periodicidade"));
                issue.setDataDesc(attributes.getValue("dataDescricao"));
                issue.setMetatags(attributes.getValue("metatags"));
                issue.setDataText(attributes.getValue("data"));
                issue.setDescription(attributes.getValue("descricao"));
                issue.setSku(attributes.getValue("cp"));
                // Especial defaults to "N" when absent.
                issue.setEspecial(attributes.getValue("Especial") == null ? "N" : attributes.getValue("Especial"));

                // The three numbers succeed or fail together. If any is missing or not numeric,
                // all three become 0; e.g. a valid dataEpoch with no bytes attribute still leaves
                // data at 0.
                try {
                    issue.setData(Long.valueOf(attributes.getValue("dataEpoch")));
                    issue.setDataUpdate(Long.valueOf(attributes.getValue("dataUpdate")));
                    issue.setBytes(Long.valueOf(attributes.getValue("bytes")));

                } catch (Exception e) {
                    issue.setData(0L);
                    issue.setDataUpdate(0L);
                    issue.setBytes(0L);
                }
                issue.setAdMagSmart(attributes.getValue("adMagSmart"));

                issue.setPreview(attributes.getValue("preview"));
                issue.setCategorias(attributes.getValue("categorias"));

                publishAtual.getEditions().add(issue);
            }

        }else if ("Acesso".equals(name) && attributes != null && attributes.getValue("valor") != null) {
            // The valor attribute sets the price of the last edition; the element's text sets
            // acesso separately in characters.
            lastEdition().setPrice(attributes.getValue("valor"));
        }

    }

    public String getCategoryIssueJson(String urlStr) {
        // Joins the response lines without separators. Any exception is printed and whatever was
        // read before it is returned, possibly nothing.
        StringBuilder stb = new StringBuilder();

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = reader.readLine()) != null) {
                stb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnects whether reading succeeded or failed.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        String json = stb.toString();

        return json;
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        // Decremented together with the stack pop so nivel and elementStack stay in step.
        nivel--;
        elementStack.pop();

        if ("Revista".equals(localName)){
            Publish publish = (Publish)objectStack.pop();

            if(this.bannerPublishList.size() > 0){
                System.out.println("BANNER: tam " + this.bannerPublishList.size());
            }

            // The Revista is given the list object itself, and a new list is started so the next
            // Revista's banners stay separate.
            publish.setBanners(bannerPublishList);
            publishList.add(publish);

            bannerPublishList = new ArrayList<Banner>();

        }
    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {

        // Appended before the blank check so whitespace inside banner HTML is kept.
        if ("Banner".equals(currentElement())) {
            bannerHtml.append(ch, start, length);
        }

        String value = new String(ch, start, length).trim();
        if (value.length() == 0) {
            return; //ignore white space
        }

        // Each non-blank chunk sets the html to all the text gathered so far, trimmed, so text
        // split across several callbacks ends up complete on the banner.
        if("Banner".equals(currentElement())) {
            if(bannerAppList.size()>0 && nivel == 3){
                Banner banner = ((Banner)bannerAppList.get(bannerAppList.size()-1));
                banner.setHtml(bannerHtml.toString().trim());
                bannerAppList.set(bannerAppList.size()-1, banner);
            }else if(bannerPublishList.size()>0 && nivel == 5) {
                Banner banner = ((Banner)bannerPublishList.get(bannerPublishList.size()-1));
                banner.setHtml(bannerHtml.toString().trim());
                bannerPublishList.set(bannerPublishList.size()-1, banner);
            }
        }
        else if ("CapaEdicao".equals(currentElement())) {
            lastEdition().setCapaedicao(value);
        }
        else if ("ID".equals(currentElement())) {
            lastEdition().setId(value);
        }
        else if ("Acesso".equals(currentElement())) {
            lastEdition().setAcesso(value);
        }
        else if ("linkBrowser".equals(currentElement())) {
            // Every "app" substring is removed, e.g. "x/app/y" becomes "x//y".
            lastEdition().setLinkshare(value.replace("app", ""));
        }

    }

    private String currentElement() {
        return (String)elementStack.peek();
    }

    /** The edition being read: the children of Edicao are read as IssueParserHandler reads them. */
    private Issue lastEdition() {
        // Needs a Revista that already holds at least one edition; otherwise get fails with an
        // index of -1.
        return publishAtual.getEditions().get(publishAtual.getEditions().size() - 1);
    }

    public ArrayList getPublishs() {
        // Returns the handler's own list, complete only after the parse returns.
        return publishList;
    }

    public ArrayList getBanners() {
        // Only the depth-3 app banners; per-publication banners are on each PublishIssue.
        return bannerAppList;
    }

    public Theme getTheme() {
        return theme;
    }

    @Override
    public void endDocument() throws SAXException {
    }
}
