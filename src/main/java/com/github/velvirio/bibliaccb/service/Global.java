/*
 * Gathers actions that the app's screens share: verse search with a result dialog, navigation to
 * the favorites, settings, search and verse screens, store links for two other apps, and
 * informational dialogs. Methods that start a screen launch through the caller's application
 * context, which is why each intent they start sets FLAG_ACTIVITY_NEW_TASK. Search runs in stages.
 * performSearchBible builds a SQL filter, executeSearch lists the matches in a dialog, and tapping
 * a match parses its line and calls goToActivityVersicles, which stores the book and chapter in
 * the session before opening the verse screen. The class extends Activity, but its methods act
 * only on the activity passed in.
 */
package com.github.velvirio.bibliaccb.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import com.github.velvirio.bibliaccb.FavoritesActivity;
import com.github.velvirio.bibliaccb.R;
import com.github.velvirio.bibliaccb.SearchActivity;
import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.SettingsActivity;
import com.github.velvirio.bibliaccb.VersicleActivity;
import com.github.velvirio.bibliaccb.model.ObjectDrawerItem;
import com.github.velvirio.bibliaccb.operation.BookOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Global Service
 */
public class Global extends Activity{


    /**
     * Builds a WHERE fragment for the search and runs it; testament picks the scope, and bookName
     * is read only for the Livro Específico case.
     */
    public void performSearchBible(String testament, String bookName, String textToSearch, SQLiteDatabase database,
                                   SessionApplication session, Activity classActivity) {
        // Lower-cases the verse text and folds the listed accented vowels and ç to plain letters
        // inside SQL, so não in the column compares as nao; the search term is inserted as given,
        // so a term containing one of those accented letters cannot match the folded column.
        String description = "replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( " +
                "lower(versicles._description), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') " +
                ",'ô','o'),'ú','u'), 'ç','c')";

        // Example: the term fe yields the fragment like '%fe%'; a term such as d'Ela is first
        // turned into d''Ela so it stays inside the SQL literal.
        String complementCriterias = description + " like '%" + escapeSqlLiteral(textToSearch) + "%' ";

        // A null testament throws NullPointerException here, before the try block; any label other
        // than the three below adds no clause, so the whole Bible is searched.
        switch (testament) {
            case "Antigo":
                // Antigo maps to testament id 2 and Novo to id 1.
                complementCriterias += "and books._testament_id = 2";
                break;
            case "Novo":
                complementCriterias += "and books._testament_id = 1";
                break;
            case "Livro Específico":
                complementCriterias += "and books._name = '"+escapeSqlLiteral(bookName)+"'";
                break;
        }
            // Errors raised while building or showing the dialog are printed and not rethrown.
            try{
                executeSearch(database, complementCriterias, textToSearch, classActivity, session);
            } catch(Exception e) {
                System.out.println(e);
                System.out.println(e);
            }

    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Runs the filter through getVersiclesFromSearch and shows each returned line as a dialog
     * item; the click handler expects each line to start with the book name and a chapter.verse
     * token, followed by a hyphen.
     */
    private void executeSearch(SQLiteDatabase database, String criterias, String text,
                               Activity classActivity, SessionApplication session) {
        List<String> searchResultList = null;

        try{
            searchResultList = new BookOperations().getVersiclesFromSearch(database, criterias);
        } catch(Exception e) {
            System.out.println(e);
            // On a query failure the dialog still opens, titled with 0 results and no items.
            searchResultList = new ArrayList<>();
        }

        // The dialog is built on the activity itself, because a dialog needs an activity window;
        // the launches in this class use the application context instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(classActivity);
        final CharSequence[] items = searchResultList.toArray(new CharSequence[searchResultList.size()]);

        // Example title: 3 matches for amor gives Resultados(3): 'amor'.
        builder.setTitle("Resultados("+ String.valueOf(searchResultList.size())+"): '" + text + "'").setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Parses an item such as I Coríntios 13.4 - text. The part before the
                        // first hyphen, trimmed, is I Coríntios 13.4. Its last space-separated
                        // token gives chapter 13 through Double.intValue, and the remaining tokens
                        // rejoined give the book name I Coríntios.
                        String fullText = items[which].toString();
                        String textContent = fullText.split("-")[0];
                        textContent = textContent.trim();
                        List<String> textSplit = new ArrayList<String>(Arrays.asList(textContent.split(" ")));
                        String lastString = textSplit.get(textSplit.size() - 1);
                        Double valor = Double.parseDouble(lastString);
                        Integer intValue = valor.intValue();
                        String stringValor = lastString;
                        // The verse is read from the characters after the dot, not from the
                        // double, because 13.10 would parse as 13.1 and lose the trailing zero; a
                        // token with no dot makes indexOf return -1, which throws inside
                        // substring.
                        String subStringDecimal = stringValor.substring(stringValor.indexOf('.'));
                        subStringDecimal = subStringDecimal.substring(1);
                        String versicle = subStringDecimal;
                        String[] splitNumber = lastString.split(".");
                        lastString = String.valueOf(intValue);
                        textSplit.remove(textSplit.size() - 1);
                        String bookName = "";

                        for(String s : textSplit){
                            bookName += s + " ";
                        }

                        bookName = bookName.trim();
                        // Index 0 of the lookup result is the book's last chapter and index 1 its
                        // ordination, in the order goToActivityVersicles takes them.
                        List<Integer> chapterAndOrdination = new BookOperations().
                                getLastChapterAndOrdinationByBookName(database, bookName);
                        goToActivityVersicles(bookName, lastString, chapterAndOrdination.get(0), chapterAndOrdination.get(1),
                                session, classActivity, versicle);
                    }
                });

        builder.show();
    }

    /**
     * Book, chapter, last chapter and ordination go into the session, and the intent carries only
     * the verse; chapterNumber must be an integer string, which executeSearch guarantees by
     * passing intValue.
     */
    private void goToActivityVersicles(String bookName, String chapterNumber, int lastChapterNum, int ordination,
                                       SessionApplication session, Activity classActivity, String versicle) {
        Context context = classActivity.getApplicationContext();
        session.setSessionData(bookName, Integer.parseInt(chapterNumber), lastChapterNum, ordination);

        Intent i = new Intent(classActivity, VersicleActivity.class);
        i.putExtra("versicle",versicle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Opens the store app's page for the package. If no app handles market: links, the
     * ActivityNotFoundException leads to the web store page instead, and an error from that second
     * start reaches the caller.
     */
    public void downloadRelatorioCcb(Activity classActivity) {
        Context context = classActivity.getApplicationContext();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.relatorioccb&hl=pt_BR"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e){
            Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.relatorioccb&hl=pt_BR"));
            i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i1);
        }
    }


    /**
     * Same store-then-web fallback as downloadRelatorioCcb, for a different package.
     */
    public void downloadHinario5Ccb(Activity classActivity) {
        Context context = classActivity.getApplicationContext();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.hinario5ccb&hl=pt_BR"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException e){
            Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.hinario5ccb&hl=pt_BR"));
            i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i1);
        }

    }

    /**
     * Shows the fixed about text in a dialog through Util.alertbox.
     */
    public void alertbox(Activity classActivity) {
        Util util = new Util();
        String argumentText = "- Não substitui a Bíblia Oficial da Congregação Cristã no Brasil\n\n" +
                "- Possui escrita fiel a versão CCB João Ferreira de Almeida, Edição Revista e Corrigida\n\n" +
                "- A Bíblia CCB Android é um app em contínuo desenvolvimento de novas funcionalidades " +
                "e características, mantido semanalmente\n\n- Dúvidas, sugestões ou reclamações, encaminhar e-mail para " +
                "suporte@example.com";
        util.alertbox("Bíblia CCB", argumentText, classActivity);
    }

    /**
     * Favorites open only when the session reports the premium features; otherwise a long toast
     * asks the user to buy the Premium version.
     */
    public void showFavorites(SessionApplication session, Activity classActivity) {
        Context context = classActivity.getApplicationContext();
        if(session.isInappMoreFeatures()) {
            Intent i = new Intent(classActivity, FavoritesActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            Toast.makeText(context, "Adquira a Versão Premium para acessar os Favoritos", Toast.LENGTH_LONG).show();
        }
    }

    public void showSettings(Activity classActivity) {
        Context context = classActivity.getApplicationContext();
        Intent i = new Intent(classActivity, SettingsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public void showSearch(Activity classActivity, String bookName) {
        Context context = classActivity.getApplicationContext();
        Intent i = new Intent(classActivity, SearchActivity.class);
        // A null bookName adds no extra, so SearchActivity starts without a preset book.
        if(bookName != null) {
            i.putExtra("bookName", bookName);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Both buttons call the same caller-supplied listener, which tells them apart by its which
     * argument, DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public void buildPremiumVersionInfo(Activity classActivity, DialogInterface.OnClickListener dialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(classActivity);
        String arguments = "Adquirindo a Versão Premimum você ajuda a Bíblia CCB e tem acesso a mais recursos:\n\n" +
                "- Clicando e pressionando os versículos desejados, você pode adicioná-los aos favoritos;\n" +
                "- Com os favoritos você pode marcar de onde você parou e no menu lateral acessar sua lista;\n" +
                "- E em breve novos recursos Premium!\n\n" +
                "ATENÇÃO! A versão Premium não remove anúncios! Para isso, acesse o menu Lateral em 'Remover anúncios'\n";

        builder.setTitle("Versão Premium").setMessage(arguments)
                .setPositiveButton("Adquirir", dialogClickListener)
                .setNegativeButton("Mais tarde", dialogClickListener)
                .show();
    }
    /**
     * Shows the twelve numbered doctrine points, each with its references, in one scrollable text
     * through Util.alertbox.
     */
    public void doctrineText(Activity classActivity) {
        String string = " 1. Nós cremos na  inteira  Bíblia  Sagrada  e  aceitamo-La  como  contendo  a  infalível Palavra de Deus, inspirada pelo Espírito Santo. A Palavra de Deus é a única e perfeita guia da nossa fé e conduta, e a Ela nada se pode acrescentar ou d'Ela diminuir. É, também, o poder de Deus para salvação de todo aquele que crê. (II Pedro, 1:21; II  Timóteo, 3:16-17;  Romanos, 1:16)\n\n" +

                " 2. Nós cremos que há um só Deus vivente e verdadeiro, eterno e de infinito poder, Criador de todas as coisas, em cuja unidade estão o Pai, o Filho e o Espírito Santo. (Efésios, 4:6; Mateus, 28:19; I João, 5:7)\n\n" +

                " 3. Nós cremos que Jesus Cristo, o Filho de Deus, é a Palavra feita carne, havendo assumido uma natureza humana no ventre de Maria virgem, possuindo Ele, por conseguinte, duas naturezas, a divina e a humana; por isso é chamado verdadeiro Deus e verdadeiro homem e é o único Salvador, pois sofreu a morte pela culpa de todos os homens. (Lucas, 1:27,35; João, 1:14; I Pedro, 3:18)\n\n" +

                " 4. Nós cremos na existência pessoal do diabo e de seus anjos, maus espíritos que, junto a ele, serão punidos no fogo eterno. (Mateus, 25:41)\n\n" +

                " 5. Nós cremos que o novo nascimento e a regeneração só se recebem pela fé em Jesus Cristo, que pelos nossos pecados foi entregue e ressuscitou para nossa justificação. Os que estão em Cristo Jesus são novas criaturas. Jesus Cristo, para nós, foi feito por Deus sabedoria, justiça, santifi cação e redenção. (Romanos, 3:24-25; I  Coríntios, 1:30; II  Coríntios, 5:17)\n\n" +

                " 6. Nós cremos no batismo na água, com uma só imersão, em Nome de Jesus Cristo (Atos, 2:38) e em Nome do Pai e do Filho e do Espírito Santo. (Mateus, 28:18-19)\n\n" +

                " 7. Nós cremos no batismo do Espírito  Santo, com evidência de novas línguas, conforme o Espírito Santo concede que se fale. (Atos, 2:4; 10:45-47; 19:6)\n\n" +

                " 8. Nós cremos na Santa Ceia. Jesus Cristo, na noite em que foi traído, tomando o pão e havendo dado graças, partiu-o e deu-o aos discípulos, dizendo: \"Isto é o meu corpo, que por vós é dado; fazei isto em memória de mim\". Semelhantemente tomou o cálice, depois da ceia, dizendo: \"Este cálice é o Novo Testamento no meu sangue, que é derramado por vós\". (Lucas, 22:19-20; I Coríntios, 11:24-25)\n\n" +

                " 9. Nós cremos na necessidade de nos abster das coisas sacrifi cadas aos ídolos, do sangue, da carne sufocada e da fornicação, conforme mostrou o Espírito Santo na Assembléia de Jerusalém. (Atos, 15:28-29; 16:4; 21:25)\n\n" +

                " 10. Nós cremos que Jesus Cristo tomou sobre Si as nossas enfermidades. \"Está alguém entre vós doente? Chame os presbíteros da igreja, e orem sobre ele, ungindo-o com azeite em nome do Senhor. E a oração da fé salvará o doente, e o Senhor o levantará; e se houver cometido pecados, ser-lhe-ão perdoados\". (Mateus, 8:17; Tiago, 5:14-15)\n\n" +

                " 11. Nós cremos que o mesmo Senhor (antes do milênio) descerá do céu com alarido, com voz de arcanjo e com a trombeta de Deus; e os que morreram em Cristo ressuscitarão primeiro. Depois  nós,  os  que  fi carmos  vivos,  seremos  arrebatados  juntamente  com  eles nas nuvens, a encontrar o Senhor nos ares, e assim estaremos sempre com o Senhor. (I Tessalonicenses, 4:16-17; Apocalipse, 20:6)\n\n" +

                " 12. Nós cremos que haverá a ressurreição corporal dos mortos, justos e injustos. Estes irão para o tormento eterno, mas os justos para a vida eterna. (Atos, 24:15;  Mateus, 25:46)\n\n";

        Util util = new Util();
        util.alertbox("PONTOS DE DOUTRINA E DA FÉ QUE UMA VEZ FOI DADA AOS SANTOS", string, classActivity);

    }

    /**
     * Returns the nine drawer entries in a fixed order; code that reacts to a drawer tap by
     * position depends on this order, so inserting an entry shifts the index of each later one.
     */
    public ObjectDrawerItem[] buildSideMenuItems() {
        final ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[9];

        drawerItem[0] = new ObjectDrawerItem(R.drawable.ic_setting_dark, "Configurações");
        drawerItem[1] = new ObjectDrawerItem(android.R.drawable.star_big_off, "Versículos Favoritos");
        drawerItem[2] = new ObjectDrawerItem(android.R.drawable.ic_menu_upload, "Versão Premium");
        drawerItem[3] = new ObjectDrawerItem(android.R.drawable.ic_menu_close_clear_cancel, "Remover Anúncios");
        drawerItem[4] = new ObjectDrawerItem(android.R.drawable.ic_menu_help, "Sobre");
        drawerItem[5] = new ObjectDrawerItem(android.R.drawable.ic_menu_agenda, "Doutrina CCB");
        drawerItem[6] = new ObjectDrawerItem(android.R.drawable.ic_menu_send, "Email");
        drawerItem[7] = new ObjectDrawerItem(R.drawable.hinario5_icon, "Hinário 5 CCB");
        drawerItem[8] = new ObjectDrawerItem(R.drawable.icon_ccb_144, "Relatório CCB");

        return drawerItem;
    }
}
