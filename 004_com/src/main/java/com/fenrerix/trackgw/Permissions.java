package com.fenrerix.trackgw;

/**
 * Contient les constantes de différentes permissions attribuées à un agent.
 */

public class Permissions {
    /** Niveau administrateur */
	public final static String LEVEL_ADMIN ="Aa";
    /** Niveau super administrateur */
	public final static String LEVEL_SUPER ="As";
	/**
	 * Authorise les modifications des IPS (positions)
	 */
	public final static String IPS_MODIFY ="Bm";
	/** Autorise les modifications de configuration */
	public final static String CONFIGURATION_MODIFY ="Cm";
	/** Autorise la configuration avancée */
	public final static String CONFIGURATION_ADVANCED ="Ca";
	/** Autorise la configuration réseau */
	public final static String CONFIGURATION_NETWORK ="Cn";
	/** Autorise l'écriture de documents */
	public final static String DOCUMENT_MODIFY ="Dm";
	/** Autorise la suppression des trames */
	public final static String FRAME_DELETE ="Fd";
	/** Autorise l'import de trames */
	public final static String FRAME_IMPORT ="Fi";
	/** Autorise la création de trames */
	public final static String FRAME_NEW ="Fn";
	/** Autorise la purge des trames */
	public final static String FRAME_PURGE ="Fp";
	/** Autorise la restauration des trames (réinjection des trames stockées après purge)*/
	public final static String FRAME_RESTORE ="Fr";
	/** Autorise la gestion des géofences unitaires */
	public final static String GEOFENCE_MODIFY ="Gm";
	/** Autorise la gestion des annotations de cartes */
	public final static String ANNOTATION_MODIFY ="ANm";
	/** Autorise la duplication de noms d'objets ('Item duplicate name') */
	public final static String ITEM_DUPLICATE_NAME ="Idn";
	/** Autorise la gestion des objets */
	public final static String ITEM_MODIFY ="Im";
	/** Autorise la visualisation de toutes les balises */
	public final static String ITEM_VIEWALL ="Iva";
	/** Autorise la gestion d'un  groupe assimilé à une géofence */
	public final static String GROUP_BOUNDARY ="Ib";
	/**
	 * Ticket codes begin with K, like "Kva" below. Each code in this class must be a string no
	 * other constant uses, or equals could not tell the two permissions apart.
	 */
	public final static String TICKET_MOVEITEM ="Kmi";
	/** Autorise la visualisation de tous les tickets */
	public final static String TICKET_VIEWALL ="Kva";
	
	/** Autorise la visualisation des connexions logicielles */
	public final static String LOG_USER ="Lu";
	/** Autorise la visualisation des traces opérateurs */
	public final static String LOG_OPERATIONS ="Lo";
	/** Autorise la visualisation des traces de tous les opérateurs */
	public final static String LOG_VIEWALL ="La";
	/** Autorise la suppression des modules */
	public final static String MODULE_DELETE ="Md";
	/** Autorise la gestion des modules sauf l'enregistrement */
	public final static String MODULE_MODIFY ="Mm";
	/** Autorise l'enregistrement (re-creation) d'un module */
	public final static String MODULE_REGISTER ="Mr";
	/** Autorise la visualisation de la position d'un module, l'historique, les trames, ..*/
	public final static String MODULE_VIEW ="Mv";
	/** Autorise la suppression d'un téléphone */
	public final static String MODULE_DELETEPHONE ="Mp";
	/** Autorise l'accès au mode direct (live mode)
	 */
	public final static String MODULE_LIVEMODE ="Ml";
	/** Autorise le renommage des modules */
	public final static String MODULE_RENAME ="Mn";
	/** Autorise la suppression des missions */
	public final static String MISSION_DELETE ="MId";
	/** Autorise la modification des missions */
	public final static String MISSION_MODIFY ="MIm";
	/** Autorise la suspension (close) des missions */
	public final static String MISSION_CLOSE ="MIc";
	/** Autorise la configuration de structure de mission */
	public final static String MISSION_CONTENT ="MIp";
	/** Autorise la suppression des modules de stockage de mission */
	public final static String MISSIONSTORAGE_DELETE ="MSd";
	/** Autorise la consultation des modules de stockage de mission */
	public final static String MISSIONSTORAGE_VIEW ="MSv";
	/** Autorise l'archivage des modules de stockage de mission */
	public final static String MISSIONSTORAGE_ARCHIVE ="MSa";
	/** Autorise la création, modification ou suppression de crédits */
	public final static String CREDIT_MODIFY ="Pm";
	/** Autorise la demande de position (localisation) des SIM */
	public final static String SIM_LOCATE ="Sl";
	/** Autorise la gestion des SIM */
	public final static String SIM_MODIFY ="Sm";
	/** Autorise le déplacement dans l'arborescence */
	public final static String TREE_MOVE ="Tm";
	/** Autorise la gestion des utilisateurs */
	public final static String USER_MODIFY ="Um";
	/** Autorise la définition des droits des autres utilisateurs */
	public final static String USER_PERMISSIONS ="Up";
	/** Autorise la programmation de balise */
	public final static String TRANSFER_PROGRAM ="Xp";
	/**
	 * String equality is exact and case-sensitive, so "Md" (module delete) and "MId" (mission
	 * delete) are different codes even though both start with M. A test on a leading letter alone
	 * would match module, mission and mission storage codes together.
	 */
	public final static String SYS_OP ="Yo";
	/** Switch to enable/disable google street view on balise info */
	public final static String RSC_STREETVIEW = "Rs";	
	/** Change to colors */
	public final static String PRES_COLCHANGE = "Zcc";
	/** Experimental*/
	public final static String PRES_EXPERIMENTAL = "Ze";
	/** Financial interface */
	public final static String PRES_FINANCIALS = "Zf";
	/** Export data functions */
	public final static String PRES_EXPORT = "Zx";
 	/** Show support menu */
	public final static String PRES_SUPPORT = "Zs";
	/** Enables stock view*/
	public final static String GIC_STOCKVIEW = "GICsv";
	/** Enables calumet users to do broad/pick out jobs */
	public final static String GIC_USERSDO = "GICusdo";
	/** Enables calumet users to move anomalies */
	public final static String GIC_ANOMOVE = "GICanom";
	
	
}
