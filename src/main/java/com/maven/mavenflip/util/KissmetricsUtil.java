/*
 * Builds and sends one analytics event through the KISSmetrics SDK. getInstance makes a fresh
 * builder per event, addIssue and addParam fill its per-instance parameters, and registerEvent
 * merges everything into one map and records it. Values are merged in this order, with later puts
 * overriding earlier ones for the same key: the shared product and platform values, then device,
 * push and user type, then the event's own fields, then the added parameters, and finally
 * "origem". The identity in identifyUser is static and shared by all instances; it is set on the
 * first event or on login and cleared by logoutKissMetrics.
 */
package com.maven.mavenflip.util;

import android.provider.Settings;
import android.util.Log;

import com.kissmetrics.sdk.KISSmetricsAPI;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;

import java.util.Calendar;
import java.util.HashMap;

public class KissmetricsUtil {

	private static final HashMap<String, String> staticValues = new HashMap<String, String>();
	private static String identifyUser = null;
	private final HashMap<String, String> paramValues = new HashMap<String, String>();
	private EVENTS event;
	private MavenFlipApp app;

	static {
		staticValues.put("produto", "Jornal Digital");
		staticValues.put("plataforma", "app android");
	}

	private KissmetricsUtil(EVENTS event, MavenFlipApp app) {
		this.event = event;
		this.app = app;
	}

	public KissmetricsUtil addIndex(Index index) {

		return this;
	}

	public KissmetricsUtil addIssue(Issue issue) {
		// A null issue, or analytics being disabled, adds nothing, so the chain keeps working
		// either way.
		if (issue != null && app.getResources().getBoolean(R.bool.enableKissmetrics)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(issue.getData());
			paramValues.put("nome edicao", issue.getTitulo());
			paramValues.put("data edicao", issue.getDataFormatada());
			int dia = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes dias; for
			// example, Wednesday is 4, which gives dias[3], "Quarta-feira".
			paramValues.put("dia semana", KissmetricsUtil.dias[dia - 1]);
			paramValues.put("numero edicao", issue.getNumero());
			String tipoEdicao = null;
			// Matching is case-insensitive, and "noite" is tested first, so a title containing
			// both "noite" and "zh" is classed as "Segunda edição".
			if(issue.getTitulo().toLowerCase().contains("noite")){
				tipoEdicao = "Segunda edição";
			}else if(issue.getTitulo().toLowerCase().contains("zh")){
				tipoEdicao = "Edição principal";
			}else{
				tipoEdicao = "Produto especial";
			}
			paramValues.put("tipo edicao", tipoEdicao);
		}
		return this;
	}

	public KissmetricsUtil addPage(Page page) {
		return this;
	}

	public KissmetricsUtil addPage(Integer pageNumber) {
		return this;
	}

	public static KissmetricsUtil getInstance(EVENTS e, MavenFlipApp app) {
		return new KissmetricsUtil(e, app);
	}

	public KissmetricsUtil addParam(String key, String value) {
		// Null or empty values are skipped, so they never overwrite an earlier value for the same
		// key.
		if (key != null && value != null && !value.isEmpty()) {
			paramValues.put(key, value);
		}
		return this;
	}

	
	private final static String[] dias = {"Domingo","Segunda-feira","Terça-feira","Quarta-feira","Quinta-feira","Sexta-feira","Sábado"};
	
	public void registerEvent() {
		try {
			if (app.getResources().getBoolean(R.bool.enableKissmetrics)) {
	
				HashMap<String, String> values = new HashMap<String, String>();
				values.putAll(staticValues);
	
				values.put("dispositivo",
						(app.getResources().getBoolean(R.bool.isTablet)) ? "tablet" : "mobile");
				
				if(app.getConfig().isReceiveNotifications()){
					values.put("push", "sim");
				}else{
					values.put("push","nao");
				}
	
				// Email is preferred, with the username as the fallback; the result decides both
				// the user type and the identity.
				String user_name = app.getEmail();
				if(user_name == null || user_name.isEmpty())
					user_name = app.getUsername();
				String tipo_pres = app.getTipoUsuario();
				if(tipo_pres == null || tipo_pres.isEmpty())
					tipo_pres = app.getTipoUsuario();
				// A signed-in user gets the stored user type, or "identificado wrs" when that is
				// empty; with no user name the type is "nao assinante".
				if( user_name != null && user_name.length() > 0){
					if(tipo_pres != null && !tipo_pres.isEmpty())
					values.put("tipo usuario", tipo_pres);
					else
					values.put("tipo usuario", "identificado wrs");
				}else{
					values.put("tipo usuario", "nao assinante");
				}
				
				// Identification happens once per process until logout, or again on every login
				// event; when there is no user name, the device's ANDROID_ID is used instead.
				if (identifyUser == null || event.equals(EVENTS.REALIZOULOGIN)) {				
					if (user_name != null && user_name.length() > 0) {
						identifyUser = user_name;
					} else {					
						identifyUser = Settings.Secure.getString(app.getContentResolver(),
							    Settings.Secure.ANDROID_ID); 
					}

					KISSmetricsAPI.sharedAPI().identify(identifyUser);
				}

				// Most events return null here, hence the null check before merging.
				HashMap<String, String> eventValues = event.getStaticFields(app);
	
				if (eventValues != null)
					values.putAll(eventValues);
				if (paramValues != null && !paramValues.isEmpty())
					values.putAll(this.paramValues);
				// Set last, so any added parameter named "origem" is always replaced.
				if(MavenFlipApp.OPENAPPFROMPUSH){
					values.put("origem", "push");					
				}else{					
					values.put("origem", "direto");					
				}
				Log.d("kissmetrics maven", "Kiss " + identifyUser + ": "
						+ event.getName() + ":" + user_name +":"+identifyUser);
				KISSmetricsAPI.sharedAPI().record(event.getName(), values);
			}
		} catch (Exception e) {
			Log.e("kissmetrics", e.getMessage(), e);
		}

	}

	/**
	 * Each constant carries its recorded event name and its own extra fields; REALIZOULOGIN adds
	 * the login origin, login type and push state.
	 */
	public enum EVENTS {
		HITPAYWALL("hit paywall") {
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				HashMap<String, String> values = new HashMap<String, String>();
				return values;
			}

		},
		REALIZOULOGIN("realizou login") {
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				HashMap<String, String> values = new HashMap<String, String>();
				values.put("origem login", "botao");
				values.put("tipo login", "wrs"); // fixo
				values.put("push", app.getConfig().isReceiveNotifications() ? "sim" : "nao");
				return values;
			}

		},
		FEZDOWNLOAD("fez download") {
			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}
		},
		VISITOUCAPA("visitou capa") {
			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}
		},
		VISITOUCONTEUDO("visitou conteudo") {
			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}
		},
		VISITOUGALERIA("visitou galeria") {
			@Override
			public HashMap<String, String> getStaticFields(MavenFlipApp app) {
				return null;
			}
		};

		private EVENTS(String name) {
			this.name = name;
		}

		private String name;

		public abstract HashMap<String, String> getStaticFields(MavenFlipApp app);

		public String getName() {
			return name;
		}
	}

	/**
	 * The next registerEvent call then identifies the user again.
	 */
	public static void logoutKissMetrics() {
		identifyUser = null;

	}

}
