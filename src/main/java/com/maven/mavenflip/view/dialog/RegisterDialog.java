/*
 * Builds a sign-up form inside an AlertDialog, fills its country, education, profession, state and
 * city spinners from XML lists fetched over HTTP, and posts the entered data to a configured
 * registration URL with Volley. onCreateDialog wires the views and starts the first spinner loads.
 * Choosing a country and then a state starts further loads for the dependent spinners. Two boolean
 * resources, cadastroSimplificado and cadastroSenai, decide which sections are shown. Those
 * visibility flags then decide which keys wsRegister puts into the POST map. Server replies are
 * shown in a second dialog, and only a reply starting with "OK" lets the user close the form.
 */
package com.maven.mavenflip.view.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Field;
import com.maven.mavenflip.parser.FieldXmlParser;
import com.maven.mavenflip.util.LoginUtil;
import com.maven.mavenflip.util.Mask;
import com.maven.mavenflip.util.StringRequestParams;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.adapter.SpinAdapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The context and App fields are set either by the one-argument constructor or lazily in
 * onCreateDialog, and every later method reads them from there.
 */
@SuppressLint("ValidFragment") public class RegisterDialog extends DialogFragment {
    /**
     * Application object cast from the context; it supplies the background drawables and the
     * read-only datasource that holds the registration URL.
     */
    private MavenFlipApp App;
    private Context context;
    private Spinner spinnerCountry, spinnerEducation, spinnerRegion, spinnerCity, spinnerProfession;
    private LinearLayout cpfLL, dateBornLL, regionLL, cityLL, whichLL, youAreLL, countryLL, educationLL, profesionLL;
    private EditText txtName,txtEmail,txtPassword,txtRePassword,txtCPF,txtDateBorn,txtPhone, txtWhich;
    private Spinner spinnerYouAre;
    private TextInputLayout nameInput,emailInput,passwordInput,rePasswordInput,cpfInput,dateBornInput, phoneInput, whichInput;
    /**
     * Created on the first submit and reused for later submits; onDestroy stops it and clears the
     * field.
     */
    private RequestQueue queue;

    /**
     * With this constructor, context and App stay null until onCreateDialog fills them from the
     * hosting activity.
     */
    public RegisterDialog(){}

    /**
     * The passed context must belong to an application whose application context is a
     * MavenFlipApp, or the cast throws ClassCastException.
     */
    public RegisterDialog(Context context) {
        this.context = context;
        App = ((com.maven.mavenflip.MavenFlipApp) context.getApplicationContext());
    }

    /**
     * The view is inflated through the stored context, so that context must be resolved before
     * anything else is done.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the activity when the no-argument constructor was used, so App is never
        // read while null below.
        if(context == null){
            context = getActivity();
            App = ((com.maven.mavenflip.MavenFlipApp) context.getApplicationContext());
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.fragment_register, null);

        // Orientation picks which App drawable fills the background image; if the chosen drawable
        // is null, the layout's own image stays.
        boolean orientationLandscape = false;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            orientationLandscape = true;
        }
        if(!orientationLandscape){
            if(App.background != null){
                ImageView fundo = (ImageView) view.findViewById(R.id.fundo);
                fundo.setImageDrawable(App.background);
            }
        }else{
            if(App.backgroundLand != null){
                ImageView fundo = (ImageView) view.findViewById(R.id.fundo);
                fundo.setImageDrawable(App.backgroundLand);
            }
        }



        spinnerCountry = (Spinner) view.findViewById(R.id.spinnerCountry);
        spinnerEducation = (Spinner) view.findViewById(R.id.spinnerEducation);
        spinnerRegion = (Spinner) view.findViewById(R.id.spinnerRegion);
        spinnerCity = (Spinner) view.findViewById(R.id.spinnerCity);
        spinnerProfession = (Spinner) view.findViewById(R.id.spinnerProfession);
        spinnerYouAre = (Spinner) view.findViewById(R.id.spinnerYouAre);

        cpfLL = (LinearLayout) view.findViewById(R.id.cpfLL);
        dateBornLL = (LinearLayout) view.findViewById(R.id.dateBornLL);
        regionLL = (LinearLayout) view.findViewById(R.id.regionLL);
        cityLL = (LinearLayout) view.findViewById(R.id.cityLL);
        profesionLL = (LinearLayout) view.findViewById(R.id.professionLL);
        educationLL = (LinearLayout) view.findViewById(R.id.educationLL);
        countryLL = (LinearLayout) view.findViewById(R.id.countryLL);
        whichLL = (LinearLayout) view.findViewById(R.id.whichLL);
        youAreLL = (LinearLayout) view.findViewById(R.id.youAreLL);

        txtName = (EditText) view.findViewById(R.id.editName);
        txtEmail = (EditText) view.findViewById(R.id.editEmail);
        txtPassword = (EditText) view.findViewById(R.id.editPassword);
        txtRePassword = (EditText) view.findViewById(R.id.editRePassword);
        txtCPF = (EditText) view.findViewById(R.id.editCpf);
        txtDateBorn = (EditText) view.findViewById(R.id.editDateBorn);
        txtPhone = (EditText) view.findViewById(R.id.editPhone);
        txtWhich = (EditText) view.findViewById(R.id.editWichSenai);

        nameInput = (TextInputLayout) view.findViewById(R.id.input_name);
        emailInput = (TextInputLayout) view.findViewById(R.id.emailInput);
        passwordInput= (TextInputLayout) view.findViewById(R.id.passwordInput);
        rePasswordInput = (TextInputLayout) view.findViewById(R.id.rePasswordInput);
        cpfInput = (TextInputLayout) view.findViewById(R.id.cpfInput);
        dateBornInput = (TextInputLayout) view.findViewById(R.id.dateBornInput);
        phoneInput = (TextInputLayout) view.findViewById(R.id.phoneInput);
        whichInput = (TextInputLayout) view.findViewById(R.id.input_which_senai);

        //Format CPF/CNPJ.
        String ss = "###.###.###-##";
        String ss2 = "##.###.###/####-##";
        txtCPF.addTextChangedListener(Mask.insert(ss,ss2, txtCPF));

        // The phone mask puts the two-digit prefix in brackets; wsRegister relies on those fixed
        // positions when it splits the number.
        txtPhone.addTextChangedListener(Mask.insert("(##)####-#####","",txtPhone));

        txtDateBorn.addTextChangedListener(Mask.insert("##/##/####","",txtDateBorn));

        Button btnLogin = ((Button) view.findViewById(R.id.btOk));
        // Every tap runs wsRegister, which validates first and sends nothing if any field error
        // was set.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wsRegister();

            }
        });

        Button btnCancel = ((Button) view.findViewById(R.id.btCancel));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Top-level lists use id 0, so their request has no param argument and is cached as
        // field-TYPE-0.xml.
        new loadingComboOptions(context,"PAISES",0,spinnerCountry,R.string.country).execute();
        new loadingComboOptions(context,"ESCOLARIDADES",0,spinnerEducation,R.string.education).execute();
        new loadingComboOptions(context,"PROFISSOES",0,spinnerProfession,R.string.profession).execute();

        // Showing the CPF, state and city rows is also what makes wsRegister include cpfCnpj,
        // idEstado and idCidade in the request.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Field f = (Field) parent.getAdapter().getItem(position);
                // The match is a case-insensitive substring test on the selected name, and the
                // simplified mode always keeps these rows hidden.
                if(f.getName().toLowerCase().contains("brasil") && !getResources().getBoolean(R.bool.cadastroSimplificado)) {
                    cpfLL.setVisibility(View.VISIBLE);
                    cityLL.setVisibility(View.VISIBLE);
                    regionLL.setVisibility(View.VISIBLE);
                    // The adapter's item id for the selected country becomes the param of the
                    // state request; a fresh load replaces the state adapter each time.
                    new loadingComboOptions(context,"ESTADOS",(int)id,spinnerRegion,R.string.region).execute();
                }else{
                    cpfLL.setVisibility(View.GONE);
                    cityLL.setVisibility(View.GONE);
                    regionLL.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each state selection reloads the city spinner; if the id is 0 or below, the
                // request goes out without a param.
                new loadingComboOptions(context,"CIDADES",(int)id,spinnerCity,R.string.city).execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Simplified mode hides these rows, but the country, education and profession lists above
        // are still requested, and idPais is still sent.
        if(getResources().getBoolean(R.bool.cadastroSimplificado)){
            cpfLL.setVisibility(View.GONE);
            dateBornLL.setVisibility(View.GONE);
            regionLL.setVisibility(View.GONE);
            cityLL.setVisibility(View.GONE);
            profesionLL.setVisibility(View.GONE);
            educationLL.setVisibility(View.GONE);
            countryLL.setVisibility(View.GONE);
        }

        // This mode swaps the profession list for a fixed local list, and wsRegister then sends
        // the id of the chosen entry as idProfissao.
        if(getResources().getBoolean(R.bool.cadastroSenai)){
            profesionLL.setVisibility(View.GONE);
            whichLL.setVisibility(View.VISIBLE);
            youAreLL.setVisibility(View.VISIBLE);

            List<String> itens = new ArrayList<>();
            itens.add("Colaborador do SENAI");
            itens.add("Aluno do SENAI");
            itens.add("Outro");

            // The list gets three fixed entries with ids 0, 1 and 2, matching their positions
            // before the placeholder is added.
            List<Field> list = new ArrayList<Field>();
            Field f = new Field();
            f.setName("Colaborador do SENAI");
            f.setNameEs("Colaborador do SENAI");
            f.setNameEn("Colaborador do SENAI");
            f.setId(0);
            list.add(f);
            f = new Field();
            f.setName("Aluno do SENAI");
            f.setNameEs("Aluno do SENAI");
            f.setNameEn("Aluno do SENAI");
            f.setId(1);
            list.add(f);
            f = new Field();
            f.setName("Outro");
            f.setNameEs("Outro");
            f.setNameEn("Outro");
            f.setId(2);
            list.add(f);

            // The placeholder with id -1 is inserted at index 0, which shifts the three real
            // entries to positions 1 to 3.
            f = new Field();
            f.setName("Você é...");
            f.setNameEs("Você é...");
            f.setNameEn("Você é...");
            f.setId(-1);
            list.add(0,f);

            Field[] fields = list.toArray(new Field[list.size()]);
            spinnerYouAre.setAdapter(new SpinAdapter(context, android.R.layout.simple_spinner_item,fields));
        }



        // Built on the activity rather than the stored context; the form view replaces any title
        // or buttons the dialog would have.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    /**
     * Stopping the queue and nulling the field means a later submit would build a new queue.
     */
    @Override
    public void onDestroy() {
        if(queue != null){
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true when at least one error was found, despite the variable name; wsRegister treats
     * true as a reason to abort.
     */
    public boolean validateForm() {
        boolean valid = false;

        // Errors from a previous attempt are cleared first, so only problems found in this pass
        // remain shown.
        nameInput.setError(null);
        emailInput.setError(null);
        passwordInput.setError(null);
        rePasswordInput.setError(null);

        if (txtName.getText().toString().isEmpty()) {
            nameInput.setError(getString(R.string.campo_obrigatorio));
            valid = true;
        }
        if (txtEmail.getText().toString().isEmpty() || !isValidEmail(txtEmail.getText().toString())) {
            emailInput.setError(getString(R.string.email_valido));
            valid = true;
        }

        if (txtPassword.getText().toString().isEmpty()) {
            passwordInput.setError(getString(R.string.campo_obrigatorio));
            valid = true;
        }

        if (txtRePassword.getText().toString().isEmpty()) {
            rePasswordInput.setError(getString(R.string.campo_obrigatorio));
            valid = true;
        }

        // The mismatch error is set only when both password fields are filled, so an empty field
        // keeps its "required" message instead.
        if(!txtPassword.getText().toString().isEmpty() && !txtRePassword.getText().toString().isEmpty() &&
                !txtRePassword.getText().toString().equals(txtPassword.getText().toString())){

            rePasswordInput.setError(getString(R.string.senhas_combinam));
            valid = true;

        }




        return valid;
    }

    /**
     * Returns false for null or empty input before the pattern is tried.
     */
    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Builds the POST map from the current view state and queues the request; the result arrives
     * later on the listeners below.
     */
    public void wsRegister(){

        // A true result means validateForm has already flagged the fields with errors.
        if (validateForm()) {
            return;
        }

        Map<String, String> df = new HashMap<String, String>();

        // Language code of the current configuration locale, for example "pt" for a pt_BR locale.
        df.put("idioma",getResources().getConfiguration().locale.getLanguage());
        df.put("cd",getResources().getString(R.string.cd));
        // Simplified mode skips the birth date, education and profession fields; with
        // cadastroSenai set as well, it still sends the "you are" choice and the free-text answer.
        if(getResources().getBoolean(R.bool.cadastroSimplificado)){
            df.put("tipoCadastro","simples");

            if(getResources().getBoolean(R.bool.cadastroSenai)){
                // The "you are" placeholder is selected by default, so its item id is sent unless
                // the user picks another entry.
                df.put("idProfissao", String.valueOf(spinnerYouAre.getSelectedItemId()));
                df.put("enderecoComercial", txtWhich.getText().toString());
            }

        }else{

            if(getResources().getBoolean(R.bool.cadastroSenai)){
                df.put("idProfissao", String.valueOf(spinnerYouAre.getSelectedItemId()));
                df.put("enderecoComercial", txtWhich.getText().toString());
                df.put("dataNascimento", txtDateBorn.getText().toString());
                df.put("idEscolaridade", String.valueOf(spinnerEducation.getSelectedItemId()));
            }else {
                df.put("idProfissao", String.valueOf(spinnerProfession.getSelectedItemId()));
                df.put("dataNascimento", txtDateBorn.getText().toString());
                df.put("idEscolaridade", String.valueOf(spinnerEducation.getSelectedItemId()));
            }
        }
        df.put("ep",getResources().getString(R.string.ep));
        df.put("nome",txtName.getText().toString());
        df.put("email",txtEmail.getText().toString());
        df.put("senha",txtPassword.getText().toString());
        // Optional keys follow row visibility: when the country is not matched, these rows are
        // hidden and the keys are left out.
        if(cpfLL.getVisibility() == View.VISIBLE){
            df.put("cpfCnpj",txtCPF.getText().toString());
        }
        df.put("idPais", String.valueOf(spinnerCountry.getSelectedItemId()));
        if(regionLL.getVisibility() == View.VISIBLE) {
            df.put("idEstado", String.valueOf(spinnerRegion.getSelectedItemId()));
        }
        if(cityLL.getVisibility() == View.VISIBLE) {
            df.put("idCidade",String.valueOf(spinnerCity.getSelectedItemId()));
        }

        // With the mask "(##)####-#####", input "(11)2345-6789" gives dddTelefone "11" from
        // positions 1-2 and telefone "2345-6789" from position 4 on.
        String s = txtPhone.getText().toString();
        // The length checks stop partial input from throwing; "(11" yields only the area code, and
        // telefone needs at least five characters.
        if(s.length() > 2){
            df.put("dddTelefone",s.substring(1,3));
        }
        if(s.length() > 4){
            df.put("telefone",s.substring(4,s.length()));
        }




        // The target URL is read from the datasource config under "registerUrl", not from
        // resources as the field lists are.
        String s2 = App.getDatasourceReadonly().getConfig("registerUrl");
        if(queue == null){
            queue = Volley.newRequestQueue(getActivity());
        }
        StringRequestParams stringRequest = new StringRequestParams(Request.Method.POST,
                s2,
                df,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("RETORNO DA CRIACAO: "+response.toString());
                        // Success is judged only on the "OK" prefix after trimming; the message
                        // shown has the "ERRO:" and "OK-" markers removed.
                        Boolean b = response.trim().startsWith("OK");
                        String message = response.replace("ERRO:","");
                        message = message.replace("OK-","");
                        final Boolean b2 = b;
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.processing)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The form closes only after a successful reply and the
                                        // user's OK tap; on an error, the form stays open for
                                        // correction.
                                        if(b2){
                                            RegisterDialog.this.dismiss();
                                        }
                                    }

                                })
                                .show();


                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, such as a timeout or an HTTP error status, shows the
                        // same generic service error and keeps the form open.
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.processing)
                                .setMessage(R.string.error_service)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                }
        );
        queue.add(stringRequest);

    }


    /**
     * Runs a LoginUtil login off the main thread behind a non-cancelable progress dialog, then
     * hands the outcome to the activity.
     */
    private class loginASync extends AsyncTask<String, Void, Boolean>{
        LoginUtil util;
        ProgressDialog progressDialog;
        Context context;

        public loginASync(Context context, String username, String password){
            util = new LoginUtil(context,App);
            util.setPassword(password);
            util.setUser(username);
            this.context = context;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.processing);
            progressDialog.setMessage(getResources().getString(R.string.pleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The request arguments passed to execute are forwarded unchanged to the login call.
            Boolean b =  util.login(false,params);
            return b;
        }

        protected void onPostExecute(Boolean output) {
            if (progressDialog!=null){
                progressDialog.dismiss();
            }

            // The result is passed on only when the context is a MavenFlipBaseActivity; any other
            // context just closes the progress dialog.
            if(context instanceof MavenFlipBaseActivity){
                ((MavenFlipBaseActivity)context).Login(output,util.getUser(),util.getPassword(),util.getEmail(),util.getUserLogin(),false);
            }

        }
    }
    /**
     * Downloads one list type to a private file, parses that file into Field objects and installs
     * them in a spinner on the main thread.
     */
    private class loadingComboOptions extends AsyncTask<Void,Void,ArrayList<Field>> {
        Context context;
        String type;
        /**
         * id is the parent selection passed as the request param; rSelected is the string resource
         * used for the placeholder entry.
         */
        int id,rSelected;
        Spinner combo;

        public loadingComboOptions(Context context, String type, int id, Spinner combo,int rSelected){
            this.context = context;
            this.type = type;
            this.id = id;
            this.combo = combo;
            this.rSelected = rSelected;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<Field> doInBackground(Void... params) {
            InputStream input = null;
            OutputStream output = null;
            ArrayList<Field> list = null;
            try {
                URL url;
                // For example, ESTADOS with id 25 requests "?tipo=ESTADOS&param=25" and caches the
                // reply as field-ESTADOS-25.xml.
                if(id > 0) {
                     url = new URL(context.getString(R.string.fieldsUrl)+"?tipo="+type+"&param="+id);
                }else{
                     url = new URL(context.getString(R.string.fieldsUrl)+"?tipo="+type);
                }
                URLConnection connection = url.openConnection();
                // Read timeout of 10 s and connect timeout of 15 s; an expired timeout throws and
                // is caught below.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.connect();

                input = new BufferedInputStream(connection.getInputStream());

                int t = connection.getContentLength();
                // The response body is copied to the cache file in 1 KB chunks, with no parsing
                // until the whole body is written.
                output = context.openFileOutput("field-" + type + "-" +id+".xml", Context.MODE_PRIVATE);
                byte data[] = new byte[1024];

                int count = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (output != null) output.close(); } catch (Exception ignored) { }
                try { if (input != null) input.close(); } catch (Exception ignored) { }
            }
            // The parsed list gets a placeholder with id -1 at index 0, so position 0 in the
            // spinner always means nothing chosen yet.
            try {
                FileInputStream fis;
                fis = context.openFileInput("field-" + type + "-" + id + ".xml");
                FieldXmlParser fieldXmlParser = new FieldXmlParser();
                list = fieldXmlParser.parseXml(fis);
                Field f = new Field();
                f.setName(getResources().getString(rSelected));
                f.setNameEs(getResources().getString(rSelected));
                f.setNameEn(getResources().getString(rSelected));
                f.setId(-1);
                list.add(0, f);




            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * A null list throws inside the try when converted to an array; the exception is logged
         * and no adapter is set.
         */
        protected void onPostExecute(ArrayList<Field> list){
            try{
                if(combo != null) {
                    Field[] fields = list.toArray(new Field[list.size()]);
                    combo.setAdapter(new SpinAdapter(context, android.R.layout.simple_spinner_item, fields));
                    // Only the country list gets a default selection, and setting it fires the
                    // country listener, which may load the states.
                    if(type.equalsIgnoreCase("PAISES")){
                        Locale l = getResources().getConfiguration().locale;
                        int k = 0;
                        // The checks run in turn on the locale string with the same k; the last
                        // name found for a matched language wins, and k stays 0 when no name
                        // matches.
                        if(l.toString().toLowerCase().contains("pt")) {
                            for(int p=0;p<fields.length;p++){
                                if(fields[p].getName().equalsIgnoreCase("brasil")){
                                    k=p;
                                }
                            }
                            combo.setSelection(k);
                        }
                        if(l.toString().toLowerCase().contains("es")) {
                            for(int p=0;p<fields.length;p++){
                                if(fields[p].getName().equalsIgnoreCase("espanha")){
                                    k=p;
                                }
                            }
                            combo.setSelection(k);
                        }
                        if(l.toString().toLowerCase().contains("en")) {
                            for(int p=0;p<fields.length;p++){
                                if(fields[p].getName().equalsIgnoreCase("united states")){
                                    k=p;
                                }
                            }
                            combo.setSelection(k);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
