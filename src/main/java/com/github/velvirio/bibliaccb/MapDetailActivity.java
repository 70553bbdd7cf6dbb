/*
 * Shows one downloaded map image with zoom, a list of numbered legends below it, and a screen
 * title, and turns a tapped legend's scripture reference into a book, chapter and verse to open.
 * onCreate reads the "filename" extra into a field and loads that image from download storage. It
 * then fills the legend list through setupIndexText and sets the title through getMapTitle, and
 * both pick their content by that same field, so it must be set before either runs. Tapping a
 * legend calls openReferenceVersicle, which parses the reference, looks the book up through
 * BookOperations and hands it to Global to show the verses. onStart applies the session's
 * full-screen and inverted-colour settings each time the screen starts.
 */
package com.github.velvirio.bibliaccb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.adapter.AdapterListMapIndex;
import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.utils.Global;
import com.github.velvirio.bibliaccb.utils.TouchImageView;
import com.github.velvirio.bibliaccb.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen for a single map, chosen by the "filename" intent extra. It holds the loaded image, the
 * legend list and the title derived from that name.
 */
public class MapDetailActivity extends AppCompatActivity {

    /**
     * List under the image. It is hidden when the map has no legends, and otherwise read back by
     * openReferenceVersicle to get the tapped entry.
     */
    private ListView listView;
    /**
     * Adapter that feeds the legend strings from setupIndexText to the list. It is created only
     * when the list is not empty.
     */
    private AdapterListMapIndex adapterListMapIndex;
    /**
     * Zoomable view for the map bitmap. Its layout params are replaced when the map has no
     * legends.
     */
    private TouchImageView imgMap;
    /**
     * Image name from the intent, such as "map2.jpg". It is joined to the download folder path and
     * compared against fixed names to pick the legends and the title.
     */
    private String filename;
    /**
     * Application object cast from the application context. It supplies the full-screen and
     * invert-colour flags and is passed on to the adapter, BookOperations and Global.
     */
    private SessionApplication sessionApp;
    /**
     * Helper built with this activity. It gives the download folder, snackbar messages,
     * full-screen mode and the progress dialog.
     */
    private Util util;
    /**
     * Title picked by getMapTitle. If the file name matches none of its cases, the field keeps its
     * earlier value, which is null the first time the screen is created.
     */
    private String mTitle;

    /**
     * Builds the screen in a fixed order: read the file name, load the image, fill the legends,
     * then set the title. The later steps need the filename, imgMap and listView fields assigned
     * by the earlier ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before the findViewById calls below, or they find nothing.
        setContentView(R.layout.activity_detail_map);

        // Casting works only because this app's application class is SessionApplication. The
        // object is kept so onStart can read its settings on every start.
        sessionApp = (SessionApplication) this.getApplicationContext();
        util = new Util(this);

        Intent intent = getIntent();
        // Every later step depends on this name: the file path, the legend set and the title.
        filename = intent.getStringExtra("filename");
        // Full path is the download folder plus "/" plus the name, for example ".../map2.jpg" when
        // the extra is "map2.jpg".
        String path = util.getFilesDownloadStorage().getAbsolutePath() + "/" + filename;
        File imgFile = new  File(path);

        // Looked up before the existence check so the snackbars below have a view to attach to.
        imgMap = findViewById(R.id.customImageVIew1);

        // A missing file skips decoding and only shows a "not found" snackbar. The legends and
        // title are still set up further down.
        if (imgFile.exists()) {
            try {
                // The whole file is decoded at full size into memory. BitmapFactory.decodeFile
                // returns null when the data cannot be decoded.
                Bitmap myBitmap = BitmapFactory.decodeFile(path);
                imgMap.setImageBitmap(myBitmap);
                // Caps zooming at four times the fitted size.
                imgMap.setMaxZoom(4f); //maximum zoom scale
            } catch (Exception e) {
                // Any exception thrown while decoding or showing the bitmap becomes a "try again
                // shortly" snackbar instead of ending the screen.
                util.snackBar(imgMap, "Alto processamento no dispositivo. Tente novamente em instantes");
            }
        } else {
            // Tells the user the image is not in download storage.
            util.snackBar(imgMap, "Não foi possível encontrar a imagem");
        }

        // Must be assigned before displayListViewOfLegends, which either hides this list or sets
        // its adapter.
        listView = findViewById(R.id.listView);
        //caso contrário, remover o width e height da imagem...
        displayListViewOfLegends();

        //Setup Title
        getMapTitle();
        // Runs after getMapTitle so mTitle already holds the name that matches the file.
        getSupportActionBar().setTitle(mTitle);
        // Shows the up arrow. Tapping it reaches onOptionsItemSelected, which closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs each time the screen becomes visible again, not only after onCreate, so settings
     * changed elsewhere in the session take effect on return.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(sessionApp.isFullScreen()) {
            // Full-screen mode is only switched on here. Nothing here switches it off when the
            // flag is false.
            util.setFullScreen();
        }

        // Inverted colour only paints the map container black. When the flag is off, the layout's
        // own background is left as it is.
        if(sessionApp.isInvertColor()) {
            LinearLayout linearLayout = findViewById(R.id.linear_map_detail);
            linearLayout.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Chooses between two layouts based on setupIndexText. With no legends, the list is hidden and
     * the image gets the space; otherwise the list gets an adapter and a tap handler.
     */
    private void displayListViewOfLegends() {
        // Empty for every file that setupIndexText has no entries for. With the names used in
        // getMapTitle, that means map1, map3 to map8 and map14.
        List<String> legends = setupIndexText();

        //Resolve ajustes de layout não funcionando...
        if(legends.size() == 0) {
            // Wrap-content size with a weight of 1.0. The weight only has an effect when the
            // image's parent is a LinearLayout.
            LinearLayout.LayoutParams imageViewLayout =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            imgMap.setLayoutParams(imageViewLayout);
            // GONE, unlike INVISIBLE, takes the list out of layout so it leaves no blank space
            // under the map.
            listView.setVisibility(View.GONE);
        } else {

            // Instantiating the adapter to populate the listView
            adapterListMapIndex = new AdapterListMapIndex(this, (ArrayList) legends, sessionApp);
            // The raw ArrayList cast holds because setupIndexText always builds an ArrayList.
            listView.setAdapter(adapterListMapIndex);

            // Enabling text filtering for the ListView
            listView.setTextFilterEnabled(true);

            // Setting a click listener for the ListView using anonymous listener class
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // The row position is handed on, and the text is read back from the list at that
                // position.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openReferenceVersicle(position);
                }
            });
        }
    }

    /**
     * Turns the reference field of the tapped legend into a book, chapter and verse, then opens
     * that passage. Only the first reference before any ";" is used. The chapter and verse default
     * to 1 when the text does not give them. Example: "(Êx. 12; Núm. 33:5)." opens book "Êx." at
     * chapter 12, verse 1.
     */
    private void openReferenceVersicle(int position) {

        // Reads through the list's adapter, so the text matches the row at that position as
        // currently shown.
        String legend = listView.getItemAtPosition(position).toString();
        // Legends are built as "number / place / description / reference". Splitting on "/" and
        // taking the last piece gives the reference even if the text has a "/" earlier on.
        String[] legendFields = legend.split("/");
        // The reference keeps the leading space from " / ". For example, entry 1 of map2 gives "
        // (Êx. 12; Núm. 33:5).".
        String data = legendFields[legendFields.length -1];

        // An entry whose reference is "" ends in " / ", and its last piece is a single space. Only
        // trim() turns that into empty, as with entry 17 of map9 and entry 2 of map13.
        if(data.trim().isEmpty()) {
            // No navigation happens for these entries; only this snackbar is shown.
            util.snackBar(listView, "Não há referência direta aqui para visualizar");

        } else {
            // The dialog is shown before parsing and the book lookup begin.
            util.simpleProgressDialog();

            // resto holds the chapter/verse part of the first reference, and livroCompleto holds
            // the book abbreviation in the form passed to getBookByAbbreviation.
            String resto, livroCompleto;
            // Kept as 1 when the reference names only a book and a single token. For example,
            // "(Êx. 16)." opens chapter 16 at verse 1.
            String capitulo = "1";
            String versiculo = "1";

            //Remover Parenteses
            data = data.replace("(", "").replace(")", "");
            //Possíveis Referências:  Joel 3:14. Gênesis 49.10-11. 2Samuel 1:1-3:7. 3João (1:1-3:16). Éxodo, Gênesis
            // Obter o primeiro, ignorar os demais...
            String[] referenceParts = data.split(";")[0].split("\\.");
            // A book written without a dot, as in " Joel 3:14", leaves one part after the dot
            // split. That part is trimmed and split on spaces into ["Joel", "3:14"] so that index
            // 1 again holds the chapter/verse.
            if(referenceParts.length == 1) {
                referenceParts = referenceParts[0].trim().split(" ");
            }
            // The test looks at the whole reference, including later ";" parts. For "Êx. 12; Núm.
            // 33:5" it is true even though the first part has no colon. In that case the ":" split
            // below returns [" 12"], which still gives chapter 12 and verse 1.
            if(data.contains(":")) {
                // Index 1 is whatever came after the book, for example " 13:20-22" from " Êx.
                // 13:20-22.". The empty piece after the final dot is dropped by split.
                resto = referenceParts[1];
                // capitulo:versiculo;capitulo:versiculo;...
                // Apenas a primeira referência, até o ponto e vírgula
                resto = resto.split(";")[0];
                // Splitting on ":" leaves the chapter first and the verse part second. For a range
                // across chapters, such as " 11:28-12:1", the pieces are [" 11", "28-12", "1"],
                // and later pieces are ignored.
                String[] splitaCapVers = resto.split(":");
                // May still carry a leading space, such as " 13", which the trim at the integer
                // parse removes.
                capitulo = splitaCapVers[0];
                if (splitaCapVers.length > 1) {
                    // Only read when a colon piece exists. Otherwise the default verse of 1 stays.
                    versiculo = splitaCapVers[1];
                    if (versiculo.contains("-")) { //Pode indicar vários versiculos do mesmo capitulo: 12-22
                        // Keeps the start of a range. "20-22" becomes "20", and "28-12" from a
                        // cross-chapter range becomes "28".
                        versiculo = versiculo.split("-")[0];
                    }
                    if (versiculo.contains(",")) { //Encontrando ocorrência de vários versiculos dentro do mesmo capítulo, a exemplo: 12-14,16,18
                        // Runs after the range cut, so a list such as "14,16,18" or "1-3, 17-33"
                        // ends at its first verse. The second example was already cut to "1" by
                        // the "-" split.
                        versiculo = versiculo.split(",")[0];
                    }
                }
            } else if(referenceParts.length > 1) { //Encontrando ocorrência da mesma referência contínua, a exemplo: Dt 34.1-4
                // Only reached when no colon appears anywhere in the reference. For example, "
                // Deut. 2." gives " 2", and " Êx. 19-20." gives " 19-20".
                resto = referenceParts[1];
                // The first number of a chapter range becomes the chapter, such as " 19" from "
                // 19-20", and the verse stays 1.
                capitulo = resto.split("-")[0];
            }
            // The book is the first part, trimmed: " Êx" becomes "Êx", " Núm" becomes "Núm", and
            // "Joel" stays as it is.
            livroCompleto = referenceParts[0].trim();

            // Livros cujo nome não leva o ponto de abreviação
            List<String> verificaAbrevia = new ArrayList<>(Arrays.asList("1Reis", "2Reis", "1João", "2João", "Jó", "Na", "Joel", "Ester", "João"));
            // Names in the list are passed as written, so "2Reis" stays "2Reis" and "João" stays
            // "João". Every other abbreviation gets a dot, so "Êx" becomes "Êx." and "Deut"
            // becomes "Deut.". The match is exact and case-sensitive.
            if(!verificaAbrevia.contains(livroCompleto)){
                livroCompleto += ".";
            }

            BookOperations bookOper = new BookOperations(sessionApp, this);
            // The book is looked up by the abbreviation as built above, dot included when one was
            // added.
            Book book = bookOper.getBookByAbbreviation(livroCompleto);

            // trim() strips the space left by the split, such as " 12" to "12", so Integer.valueOf
            // can parse it.
            book.setChapter(Integer.valueOf(capitulo.trim()));
            // The verse goes through the same trim, for example "20" taken from "20-22".
            book.setVersicle(Integer.valueOf(versiculo.trim()));

            Global global = new Global(sessionApp, this);
            // The Book object carries the book plus the chapter and verse set just above, and
            // Global uses it to go to those verses.
            global.goToVersiclesByBook(book);
        }

    }

    /**
     * Builds the legend entries of the current map
     * @return the list of legends to populate the
     * list view
     */
    public List<String> setupIndexText(){

        // Stays empty for any file name not matched below, which leads displayListViewOfLegends to
        // hide the list.
        List<String> indexText = new ArrayList<>();

        // String equals makes the match exact and case-sensitive. Each map's list is built fresh
        // on every call.
        if(filename.equals("map2.jpg")) {
            // Each entry joins four fields with " / ", and that separator is the one
            // openReferenceVersicle splits on. The last field must hold the scripture reference,
            // or "" when there is none.
            indexText.add("1" + " / " + "Ramessés" + " / " + "Israel foi tirado do Egito" + " / " + "(Êx. 12; Núm. 33:5).");
            indexText.add("2" + " / " + "Sucote" + " / " + "Depois que os Hebreus partiram deste primeiro local de acampamento, o Senhor os guiou por meio de uma nuvem durante o dia e de uma coluna de fogo à noite" + " / " + "(Êx. 13:20-22).");
            indexText.add("3" + " / " + "Pi-Hairote" + " / " + "Israel atravessou o Mar Vermelho" + " / " + "(Êx. 14; Núm. 33:8).");
            indexText.add("4" + " / " + "Mara" + " / " + "O Senhor curou as águas de Mara" + " / " + "(Êx. 15:23-26).");
            indexText.add("5" + " / " + "Elim" + " / " + "Israel acampou junto a 12 fontes de água" + " / " + "(Êx. 15:27).");
            indexText.add("6" + " / " + "Deserto de Sim" + " / " + "O Senhor enviou maná e codornizes para alimentar Israel" + " / " + "(Êx. 16).");
            indexText.add("7" + " / " + "Refidim" + " / " + "Israel lutou contra Amaleque" + " / " + "(Êx. 17:8-16).");
            indexText.add("8" + " / " + "Monte Sinai" + " / " + "(Monte Horebe ou Jebel Musa) O Senhor revelou os Dez Mandamentos" + " / " + "(Êx. 19-20).");
            indexText.add("9" + " / " + "Deserto do Sinai" + " / " + "Israel construiu o tabernáculo" + " / " + "(Êx. 25-30).");
            indexText.add("10" + " / " + "Acampamentos do Deserto" + " / " + "Setenta anciãos foram chamados para ajudar Moisés a governar o povo" + " / " + "(Núm. 11:16-17).");
            indexText.add("11" + " / " + "Eziom-Geber" + " / " + "Israel atravessou em paz as terras de Esaú e de Amom" + " / " + "(Deut. 2).");
            indexText.add("12" + " / " + "Cades-Barneia" + " / " + "Moisés enviou espias à terra prometida; Israel rebelou-se e não pôde entrar na terra; Cades serviu como o principal acampamento de Israel por muitos anos" + " / " + "(Núm. 13:1-3, 17-33; 14; 32:8; Deut. 2:14).");
            indexText.add("13" + " / " + "Deserto Oriental" + " / " + "Israel evitou entrar em conflito com Edom e Moabe" + " / " + "(Núm. 20:14-21; 22-24).");
            indexText.add("14" + " / " + "Ribeiro de Arnom" + " / " + "Israel destruiu os amorreus que lutaram contra eles" + " / " + "(Deut. 2:24-37).");
            indexText.add("15" + " / " + "Monte Nebo" + " / " + "Moisés viu a terra prometida (Deut. 34:1-4). Moisés proferiu seus três últimos discursos" + " / " + "(Deut. 1-32).");
            indexText.add("16" + " / " + "Planícies de Moabe" + " / " + "O Senhor disse a Israel que dividisse a terra e desapossasse os habitantes" + " / " + "(Núm. 33:50-56).");
            indexText.add("17" + " / " + "Rio Jordão" + " / " + "Israel atravessou o rio Jordão em terra seca. Próximo a Gilgal, algumas pedras do leito do rio Jordão foram colocadas como monumento alusivo à divisão das águas do rio" + " / " + "(Jos. 3:1-5:1).");
            indexText.add("18" + " / " + "Jericó" + " / " + "Os filhos de Israel tomaram e destruíram a cidade" + " / " + "(Jos. 6).");
        }
        else if(filename.equals("map9.jpg")) {
            // In map9, entry 17 has an empty reference, so tapping it gives the "no direct
            // reference" snackbar instead of opening a passage.
            indexText.add("1" + " / " + "Monte Ararate" + " / " + "Local tradicional onde a arca de Noé aportou. O local exato é desconhecido." + " / " + "(Gên. 8:4)");
            indexText.add("2" + " / " + "Ur" + " / " + "Primeira residência de Abraão, perto da foz do Eufrates, onde ele quase foi oferecido como sacrifício humano, viu o anjo de Jeová e recebeu o Urim e Tumim. (Observar também um possível local alternativo para Ur no norte da Mesopotâmia.)" + " / " + "(Gên. 11:28-12:1;)");
            indexText.add("3" + " / " + "Babilônia, Babel (Sinar)" + " / " + "Colonizada no início por Cuxe, filho de Cão, e por Ninrode. Região de origem dos jareditas na época da Torre de Babel, nas campinas de Sinar. Tornou-se posteriormente a capital provincial da Babilônia e a residência dos reis babilônicos, incluindo Nabucodonosor, que levou muitos judeus cativos para essa cidade depois da destruição de Jerusalém (587 a.C.). Os judeus permaneceram cativos na Babilônia durante 70 anos, até a época do rei Ciro, que permitiu que os judeus voltassem a Jerusalém para reconstruir o templo. Daniel, o profeta, também residiu ali durante o reinado de Nabucodonosor, de Belsazar e de Dario Ⅰ" + " / " + "(Gên. 10:10; 11:1-9; 2Reis. 24-25; Jer. 27:1-29:10; Eze. 1:1; Dan. 1-12;)");
            indexText.add("4" + " / " + "Susã" + " / " + "Capital do Império Persa no reinado de Dario Ⅰ (Dario, o Grande), de Xerxes (Assuero) e de Artaxerxes. Residência da rainha Ester, cuja coragem e fé salvaram os judeus. Daniel e, posteriormente, Neemias serviram ali" + " / " + "(Neem. 1:1; 2:1; Est. 1:1; Dan. 8:2).");
            indexText.add("5" + " / " + "Planície de Dura" + " / " + "Sadraque, Mesaque e Abede-Nego foram lançados na fornalha ardente, quando se recusaram a adorar uma imagem de ouro criada por Nabucodonosor; o Filho de Deus preservou-os, e eles saíram ilesos da fornalha" + " / " + "(Dan. 3).");
            indexText.add("6" + " / " + "Assíria" + " / " + "Assur foi a primeira capital da Assíria, seguida de Nínive. Os governantes assírios Salmaneser Ⅴ e Sargom Ⅱ conquistaram o Reino de Israel, ao Norte, e levaram as dez tribos cativas em 721 a.C. A Assíria foi uma ameaça para Judá até 612 a.C., quando a Assíria foi conquistada pela Babilônia." + " / " + "(2Reis. 14-15; 17-19)");
            indexText.add("7" + " / " + "Nínive" + " / " + "Capital da Assíria. A Assíria atacou a terra de Judá durante o reinado de Ezequias e o ministério do profeta Isaías. Jerusalém, a capital de Judá, foi salva milagrosamente quando um anjo matou 185.000 soldados assírios (2Reis. 19:32-37). O Senhor disse ao profeta Jonas que chamasse a cidade de Nínive ao arrependimento." + " / " + "(Jon. 1:2; 3:1-4)");
            indexText.add("8" + " / " + "Harã" + " / " + "Abraão estabeleceu-se aqui temporariamente, antes de partir para Canaã. O pai e o irmão de Abraão aqui permaneceram. Rebeca (esposa de Isaque) e Raquel, Lia, Bilha e Zilpa (esposas de Jacó) vieram dessa região." + " / " + "(Gên. 11:31-32; 24:10; 29:4-6)");
            indexText.add("9" + " / " + "Carquêmis" + " / " + "O Faraó Neco foi derrotado aqui por Nabucodonosor, o que deu fim ao domínio egípcio sobre Canaã." + " / " + "(2Crôn. 35:20-36:6)");
            indexText.add("10" + " / " + "Sidom" + " / " + "Esta cidade foi fundada por Sidom, neto de Cão, e é a cidade que fica no extremo norte de Canaã (Gên. 10:15-20). Foi o lar de Jezabel, que introduziu a adoração a Baal em Israel." + " / " + "(1Reis. 16:30-33)");
            indexText.add("11" + " / " + "Tiro" + " / " + "Foi uma importante cidade comercial e porto marítimo da Síria. Hirão, de Tiro, enviou cedro, ouro e trabalhadores para ajudar Salomão a construir o seu templo." + " / " + "(1Reis. 5:1-10, 18; 9:11)");
            indexText.add("12" + " / " + "Damasco" + " / " + "Abraão resgatou Ló próximo daqui. Foi a principal cidade da Síria. Durante o reinado do rei Davi, os israelitas conquistaram a cidade. Elias, o profeta, ungiu Hazael para ser o rei de Damasco." + " / " + "(Gên. 14:14-15; 2Sam. 8:5-6; 1Reis. 19:15)");
            indexText.add("13" + " / " + "Canaã" + " / " + "Abraão, Isaque e Jacó e seus descendentes receberam esta terra como possessão perpétua." + " / " + "(Gên. 17:8; 28)");
            indexText.add("14" + " / " + "Monte Sinai (Horebe)" + " / " + "O Senhor falou a Moisés do meio de uma sarça ardente (Êx. 3:1-2). Moisés recebeu a Lei e os Dez Mandamentos (Êx. 19-20). O Senhor falou a Elias, o profeta, numa voz mansa e delicada." + " / " + "(1Reis. 19:8-12)");
            indexText.add("15" + " / " + "Eziom-Geber" + " / " + "O rei Salomão construiu “naus” em Eziom-Geber (1Reis. 9:26). Foi possivelmente neste porto que a rainha de Sabá, tendo ouvido a respeito da fama de Salomão, desembarcou para vê-lo." + " / " + "(1Reis. 10:1-13)");
            indexText.add("16" + " / " + "Egito" + " / " + "Abraão viajou para cá devido à grande fome que havia em Ur. Depois que os irmãos de José o venderam como escravo (Gên. 37:28), José tornou-se aqui o administrador da casa de Potifar. Foi lançado na prisão, interpretou o sonho do Faraó e recebeu uma posição de autoridade no Egito. José e seus irmãos foram reunidos. Jacó e sua família mudaram-se para cá (Gên. 39-46). Os filhos de Israel habitaram em Gósen durante a sua permanência no Egito." + " / " + "(Gên. 47:6)");
            indexText.add("17" + " / " + "Caftor (Creta)" + " / " + "A antiga terra dos minoanos." + " / " + "");

        }
        else if(filename.equals("map10.jpg")) {
            // In map10, entry 15 ends with an empty reference, and entry 3 uses "Joel 3:14", which
            // has no dot and goes through the space-split path.
            indexText.add("1" + " / " + "Dã (Laís)" + " / " + "Jeroboão fez um bezerro de ouro para que o Reino do Norte adorasse. Dã era a fronteira norte da antiga Israel." + " / " + "(1Reis. 12:26-33)");
            indexText.add("2" + " / " + "Monte Carmelo" + " / " + "Elias, o profeta, desafiou os profetas de Baal e abriu os céus para que chovesse" + " / " + "(1Reis. 18:17-46).");
            indexText.add("3" + " / " + "Megido" + " / " + "Local de muitas batalhas (Juí. 4:13-16; 5:19; 2Reis. 23:29; 2Crôn. 35:20-23). Salomão fez subir uma leva de gente para construir Megido (1Reis. 9:15). O rei Josias, de Judá, foi mortalmente ferido numa batalha contra o Faraó Neco, do Egito (2Reis. 23:29-30). Na Segunda Vinda do Senhor, um grande conflito final ocorrerá no Vale de Jezreel, como parte da batalha de Armagedom. O nome Armagedom é uma transliteração grega do hebraico Har Megiddon, ou Montanha de Megido." + " / " + "(Joel 3:14; Apoc. 16:16; 19:11-21)");
            indexText.add("4" + " / " + "Jezreel" + " / " + "Nome de uma cidade no maior e mais fértil vale de Israel, que tinha o mesmo nome. Os reis do Reino do Norte aqui construíram um palácio (2Sam. 2:8-9; 1Reis. 21:1-2). A iníqua rainha Jezabel viveu e morreu aqui." + " / " + "(1Reis. 21; 2Reis. 9:30)");
            indexText.add("5" + " / " + "Bete-Seã" + " / " + "Israel enfrentou aqui os cananeus (Jos. 17:12-16). O corpo de Saul foi pendurado no muro desta fortaleza." + " / " + "(1Sam. 31:10-13)");
            indexText.add("6" + " / " + "Dotã" + " / " + "José foi vendido como escravo por seus irmãos (Gên. 37:17, 28; 45:4). Eliseu teve a visão da montanha repleta de cavalos e carruagens." + " / " + "(2Reis. 6:12-17)");
            indexText.add("7" + " / " + "Samaria" + " / " + "A capital do Reino do Norte (1Reis. 16:24-29). O rei Acabe construiu um templo a Baal (1Reis. 16:32-33). Elias, o profeta, e Eliseu ministraram aqui (1Reis. 18:2; 2Reis. 6:19-20). Em 721 a.C., os assírios a conquistaram, completando a captura das dez tribos." + " / " + "(2Reis. 18:9-10)");
            indexText.add("8" + " / " + "Siquém" + " / " + "Abraão edificou um altar (Gên. 12:6-7). Jacó viveu próximo daqui. Simeão e Levi massacraram todos os homens da cidade (Gên. 34:25). A exortação de Josué de “[escolher] hoje (…)” servir a Deus ocorreu em Siquém (Jos. 24:15). Aqui, Jeroboão estabeleceu a primeira capital do Reino do Norte." + " / " + "(1Reis. 12)");
            indexText.add("9" + " / " + "Monte Ebal e Monte Gerizim" + " / " + "Josué dividiu Israel nestes dois montes — as bênçãos da lei foram proclamadas do Monte Gerizim, enquanto que as maldições foram proclamadas do Monte Ebal (Jos. 8:33). Posteriormente, os samaritanos construíram um templo em Gerizim." + " / " + "(2Reis. 17:32-33)");
            indexText.add("10" + " / " + "Peniel (Penuel)" + " / " + "Aqui, Jacó lutou a noite inteira com um mensageiro do Senhor (Gên. 32:24-32). Gideão destruiu uma fortaleza midianita." + " / " + "(Juí. 8:5, 8-9)");
            indexText.add("11" + " / " + "Jope" + " / " + "Jonas navegou daqui rumo a Társis, para fugir de sua missão em Nínive" + " / " + "(Jon. 1:1-3)");
            indexText.add("12" + " / " + "Siló" + " / " + "Durante a época dos juízes, a capital de Israel e o tabernáculo ficavam neste local" + " / " + "(1Sam. 4:3-4)");
            indexText.add("13" + " / " + "Betel (Luz)" + " / " + "Neste local, Abraão separou-se de Ló (Gên. 13:1-11) e teve uma visão (Gên. 13; Abr. 2:19-20). Jacó teve a visão de uma escada que chegava ao céu (Gên. 28:10-22). O tabernáculo ficou aqui por algum tempo (Juí. 20:26-28). Jeroboão fez um bezerro de ouro para o Reino do Norte adorar." + " / " + "(1Reis. 12:26-33)");
            indexText.add("14" + " / " + "Gibeom" + " / " + "Os heveus desse lugar usaram de astúcia para fazer um tratado com Josué (Jos. 9). O sol se deteve enquanto Josué vencia uma batalha (Jos. 10:2-13). Esse foi também um local temporário do tabernáculo." + " / " + "(1Crôn. 16:39)");
            indexText.add("15" + " / " + "Gaza, Asdode, Ascalom, Ecrom, Gate (as cinco cidades dos filisteus)" + " / " + "Partindo destas cidades, os filisteus frequentemente guerreavam contra Israel." + " / " + "");
            indexText.add("16" + " / " + "Belém Raquel" + " / " + "foi sepultada perto desta cidade (Gên. 35:19). Rute e Boaz viveram aqui (Rut. 1:1-2; 2:1, 4). Ela era chamada a cidade de Davi." + " / " + "(Luc. 2:4)");
            indexText.add("17" + " / " + "Hebrom" + " / " + "Abraão (Gên. 13:18), Isaque, Jacó (Gên. 35:27), Davi (2Sam. 2:1-4) e Absalão (2Sam. 15:10) viveram aqui. Esta foi a primeira capital de Judá sob o reinado do rei Davi (2Sam. 2:11). Acredita-se que Abraão, Sara, Isaque, Rebeca, Jacó e Lia foram sepultados neste local, na cova de Macpela." + " / " + "(Gên. 23:17-20; 49:31, 33)");
            indexText.add("18" + " / " + "En-Gedi" + " / " + "Davi escondeu-se de Saul e poupou a vida de Saul." + " / " + "(1Sam. 23:29-24:22)");
            indexText.add("19" + " / " + "Gerar" + " / " + "Abraão e Isaque viveram aqui durante algum tempo." + " / " + "(Gên. 20-22; 26)");
            indexText.add("20" + " / " + "Berseba" + " / " + "Aqui, Abraão cavou um poço e fez aliança com Abimeleque (Gên. 21:31). Isaque viu o Senhor (Gên. 26:17, 23-24), e Jacó viveu neste lugar." + " / " + "(Gên. 35:10; 46:1)");
            indexText.add("21" + " / " + "Sodoma e Gomorra" + " / " + "Ló decidiu morar em Sodoma (Gên. 13:11-12; 14:12). Deus destruiu Sodoma e Gomorra por causa da iniquidade (Gên. 19:24-26). Jesus posteriormente usou estas cidades como símbolos de iniquidade." + " / " + "(Mat. 10:15)");
        }
        else if(filename.equals("map11.jpg")) {
            // In map11, several references such as "(João 21:1)" have no dot after the book, so
            // they are parsed by splitting on spaces.
            indexText.add("1" + " / " + "Tiro e Sidom" + " / " + "Jesus comparou Corazim e Betsaida a Tiro e Sidom (Mat. 11:20-22). Ele curou a filha de uma mulher gentia." + " / " + "(Mat. 15:21-28)");
            indexText.add("2" + " / " + "Monte da Transfiguração" + " / " + "Jesus foi transfigurado diante de Pedro, Tiago e João, e eles receberam as chaves do reino. (Alguns acreditam que o Monte da Transfiguração seja o Monte Hermom; outros creem que seja o Monte Tabor.)" + " / " + "(Mat. 17:1-13)");
            indexText.add("3" + " / " + "Cesareia de Filipe" + " / " + "Pedro testificou que Jesus é o Cristo, e foram-lhe prometidas as chaves do reino (Mat. 16:13-20). Jesus predisse a Sua própria morte e Ressurreição." + " / " + "(Mat. 16:21-28)");
            indexText.add("4" + " / " + "Região da Galileia" + " / " + "Jesus passou a maior parte de Sua vida e ministério na Galileia (Mat. 4:23-25). Aqui, Ele proferiu o Sermão da Montanha (Mat. 5-7); curou um leproso (Mat. 8:1-4); e escolheu, ordenou e enviou os Doze Apóstolos a pregar, sendo que dentre eles apenas Judas Iscariotes aparentemente não era galileu (Mac. 3:13-19). Na Galileia, o Cristo ressuscitado apareceu aos Apóstolos." + " / " + "(Mat. 28:16-20)");
            indexText.add("5" + " / " + "Mar da Galileia, posteriormente chamado de Mar de Tiberíades" + " / " + "Jesus ensinou de dentro do barco de Pedro (Luc. 5:1-3) e chamou Pedro, André, Tiago e João para serem pescadores de homens (Mat. 4:18-22; Luc. 5:1-11). Ele também acalmou a tempestade (Luc. 8:22-25), ensinou parábolas enquanto estava em um barco (Mat. 13), andou sobre o mar (Mat. 14:22-32) e apareceu aos Seus discípulos após a Sua ressurreição." + " / " + "(João 21:1)");
            indexText.add("6" + " / " + "Betsaida" + " / " + "Pedro, André e Filipe nasceram em Betsaida (João 1:44). Jesus retirou-se com os Apóstolos para perto de Betsaida. As multidões seguiram-No e Ele alimentou os 5.000 (Luc. 9:10-17; João 6:1-14). Aqui, Jesus curou um homem cego." + " / " + "(Mac. 8:22-26)");
            indexText.add("7" + " / " + "Cafarnaum" + " / " + "Aqui ficava a casa de Pedro (Mat. 8:5, 14). Em Cafarnaum, que Mateus chamava de “cidade de Jesus,” este curou um paralítico (Mat. 9:1-7; Mac. 2:1-12), curou o servo de um centurião, curou a sogra de Pedro (Mat. 8:5-15), chamou Mateus para ser um de Seus Apóstolos (Mat. 9:9), abriu os olhos dos cegos, expulsou um demônio (Mat. 9:27-33), curou a mão mirrada de um homem no Sábado (Mat. 12:9-13), proferiu o sermão do pão da vida (João 6:22-65) e concordou em pagar tributos, dizendo a Pedro que tirasse o dinheiro da boca de um peixe." + " / " + "(Mat. 17:24-27)");
            indexText.add("8" + " / " + "Magdala" + " / " + "Aqui, ficava a casa de Maria Madalena (Mac. 16:9). Jesus veio para cá após ter alimentado os 4.000 (Mat. 15:32-39), e os fariseus e saduceus pediram que Ele lhes mostrasse um sinal do céu." + " / " + "(Mat. 16:1-4)");
            indexText.add("9" + " / " + "Caná" + " / " + "Jesus transformou água em vinho (João 2:1-11) e curou o filho de um nobre que estava em Cafarnaum (João 4:46-54). Caná foi também o lar de Natanael." + " / " + "(João 21:2)");
            indexText.add("10" + " / " + "Nazaré" + " / " + "A anunciação feita a Maria e a José ocorreu em Nazaré (Mat. 1:18-25; Luc. 1:26-38; 2:4-5). Depois de voltar do Egito, Jesus passou a Sua infância e juventude aqui (Mat. 2:19-23; Luc. 2:51-52), anunciou que Ele era o Messias e foi rejeitado pelos Seus." + " / " + "(Luc. 4:14-32)");
            indexText.add("11" + " / " + "Jericó" + " / " + "Jesus deu a visão a um cego (Luc. 18:35-43). Ele também ceou com Zaqueu, “um dos principais dos publicanos”." + " / " + "(Luc. 19:1-10)");
            indexText.add("12" + " / " + "Betabara" + " / " + "João Batista testificou que ele era “a voz do que clama no deserto” (João 1:19-28). João batizou Jesus no rio Jordão e testificou que Jesus era o Cordeiro de Deus." + " / " + "(João 1:28-34)");
            indexText.add("13" + " / " + "Deserto da Judeia" + " / " + "João Batista pregou neste deserto (Mat. 3:1-4), onde Jesus jejuou durante 40 dias e foi tentado." + " / " + "(Mat. 4:1-11)");
            indexText.add("14" + " / " + "Emaús" + " / " + "O Cristo ressuscitado caminhou pela estrada de Emaús com dois de Seus discípulos." + " / " + "(Luc. 24:13-32)");
            indexText.add("15" + " / " + "Betfagé" + " / " + "Dois discípulos levaram a Jesus um jumentinho, sobre o qual Ele fez a Sua entrada triunfal em Jerusalém." + " / " + "(Mat. 21:1-11)");
            indexText.add("16" + " / " + "Betânia" + " / " + "Aqui ficava a casa de Maria, Marta e Lázaro (João 11:1). Maria escutou as palavras de Jesus, e Ele falou a Marta sobre escolher a “boa parte” (Luc. 10:38-42); Jesus levantou Lázaro dos mortos (João 11:1-44); e Maria ungiu os pés de Jesus." + " / " + "(Mat. 26:6-13; João 12:1-8)");
            indexText.add("17" + " / " + "Belém" + " / " + "Jesus nasceu e foi posto numa manjedoura (Luc. 2:1-7); anjos anunciaram o nascimento de Jesus aos pastores (Luc. 2:8-20); homens sábios foram guiados por uma estrela até Jesus (Mat. 2:1-12); e Herodes matou os meninos." + " / " + "(Mat. 2:16-18)");
        }
        else if(filename.equals("map12.jpg")) {
            // In map12, the last entry's reference "At. 2:1-4" has no parentheses. The parser
            // works the same with or without them.
            indexText.add("1" + " / " + "Gólgota" + " / " + "Um possível local da crucificação de Jesus" + " / " + "(Mat. 27:33-37)");
            indexText.add("2" + " / " + "Horto do Sepulcro" + " / " + "Um possível local do sepulcro no qual o corpo de Jesus foi posto (João 19:38-42). O Cristo ressuscitado apareceu a Maria Madalena no jardim, do lado de fora do Seu sepulcro." + " / " + "(João 20:1-17)");
            indexText.add("3" + " / " + "Fortaleza Antonia" + " / " + "Jesus pode ter sido acusado, condenado, ridicularizado e açoitado neste local (João 18:28-19:16). Paulo foi preso e relatou a história da sua conversão." + " / " + "(At. 21:31-22:21)");
            indexText.add("4" + " / " + "Tanque de Betesda" + " / " + "Jesus curou um inválido no Sábado." + " / " + "(João 5:2-9)");
            indexText.add("5" + " / " + "Templo" + " / " + "Gabriel prometeu a Zacarias que Isabel teria um filho (Luc. 1:5-25). O véu do templo rasgou-se quando o Salvador morreu." + " / " + "(Mat. 27:51)");
            indexText.add("6" + " / " + "Pórtico de Salomão" + " / " + "Jesus proclamou que Ele era o Filho de Deus. Os judeus procuraram apedrejá-Lo (João 10:22-39). Pedro pregou arrependimento depois de curar um homem coxo." + " / " + "(At. 3:11-26)");
            indexText.add("7" + " / " + "Porta Formosa" + " / " + "Pedro e João curaram um homem coxo." + " / " + "(At. 3:1-10)");
            indexText.add("8" + " / " + "Pináculo do Templo" + " / " + "Jesus foi tentado por Satanás. (Um possível local para esse acontecimento.)" + " / " + "(Mat. 4:5-7)");
            indexText.add("9" + " / " + "Monte Sagrado (locais não especificados)." + " / " + "Segundo a tradição, Abraão construiu aqui um altar para o sacrifício de Isaque (Gên. 22:9-14). Salomão construiu o templo (1Reis. 6:1-10; 2 Crôn. 3:1). Os babilônicos destruíram o templo em cerca de 587 a.C. (2Reis. 25:8-9). Zorobabel reconstruiu o templo em cerca de 515 a.C. (Esd. 3:8-10; 5:2; 6:14-16). Herodes expandiu a praça do templo e começou a reconstrução do templo em 17 a.C. Jesus foi apresentado quando era bebê (Luc. 2:22-39). Aos 12 anos, Jesus ensinou no templo (Luc. 2:41-50). Jesus purificou o templo (Mat. 21:12-16; João 2:13-17). Jesus ensinou no templo em diversas ocasiões. Os romanos, sob o governo de Tito, destruíram o templo em 70 d.C." + " / " + "(Mat. 21:23-23:39; João 7:14-8:59)");
            indexText.add("10" + " / " + "Jardim do Getsêmani" + " / " + "Jesus sofreu, foi traído e preso." + " / " + "(Mat. 26:36-46; Luc. 22:39-54)");
            indexText.add("11" + " / " + "Monte das Oliveiras" + " / " + "Jesus predisse a destruição de Jerusalém e do templo. Ele também falou da Segunda Vinda (Mat. 24:3-25:46;). Deste lugar, Jesus ascendeu ao céu." + " / " + "(At. 1:9-12)");
            indexText.add("12" + " / " + "Manancial de Giom" + " / " + "Salomão foi ungido rei (1Reis. 1:38-39). Ezequias mandou cavar um túnel para trazer água da fonte para a cidade." + " / " + "(2Crôn. 32:30)");
            indexText.add("13" + " / " + "Porta das Águas" + " / " + "Esdras leu e interpretou para o povo a lei de Moisés." + " / " + "(Neem. 8:1-8)");
            indexText.add("14" + " / " + "Vale de Hinom" + " / " + "O falso deus Moloque era adorado, o que incluía o sacrifício de crianças." + " / " + "(2Reis. 23:10; 2 Crôn. 28:3)");
            indexText.add("15" + " / " + "Casa de Caifás" + " / " + "Jesus foi levado perante Caifás (Mat. 26:57-68). Pedro negou que conhecia Jesus." + " / " + "(Mat. 26:69-75)");
            indexText.add("16" + " / " + "Cenáculo" + " / " + "O local onde, segundo a tradição, Jesus comeu a Páscoa e instituiu o sacramento (Mat. 26:20-30). Ele lavou os pés dos Apóstolos (João 13:4-17) e os ensinou." + " / " + "(João 13:18-17:26)");
            indexText.add("17" + " / " + "Palácio de Herodes" + " / " + "Cristo foi levado perante Herodes possivelmente neste local." + " / " + "(Luc. 23:7-11)");
            indexText.add("18" + " / " + "Jerusalém (locais não específicados)" + " / " + "Melquisedeque reinou como rei de Salém (Gên. 14:18). O rei Davi tomou a cidade das mãos dos jebuseus (2Sam. 5:7; 1Crôn. 11:4-7). A cidade foi destruída pelos babilônicos em aprox. 587 a.C. (2Reis. 25:1-11). O Espírito Santo desceu sobre muitos no dia de Pentecostes (At. 2:1-4). Pedro e João foram aprisionados e levados perante o Sinédrio (At. 4:1-23). Ananias e Safira mentiram ao Senhor e morreram (At. 5:1-10). Pedro e João foram aprisionados, mas um anjo os libertou da prisão (At. 5:17-20). Os Apóstolos escolheram sete homens para auxiliá-los (At. 6:1-6). O testemunho de Estêvão aos judeus foi rejeitado, e ele foi apedrejado até a morte (At. 6:8-7:60). Tiago foi morto (At. 12:1-2). Um anjo libertou Pedro da prisão (At. 12:5-11). Os Apóstolos tomaram uma decisão quanto à circuncisão (At. 15:5-29). Os romanos, sob o governo de Tito, destruíram a cidade em 70 d.C." + " / " + "At. 2:1-4");
        }
        else if(filename.equals("map13.jpg")) {
            // In map13, entry 2 has an empty reference and only points to the Jerusalem map.
            indexText.add("1" + " / " + "Gaza" + " / " + "Filipe pregou a respeito de Cristo e batizou um eunuco etíope a caminho de Gaza." + " / " + "(At. 8:26-39)");
            indexText.add("2" + " / " + "Jerusalém" + " / " + "Ver o 'Jerusálem na época de Jesus' para os acontecimentos em Jerusalém." + " / " + "");
            indexText.add("3" + " / " + "Jope" + " / " + "Pedro recebeu uma visão de que Deus concedera o dom do arrependimento aos gentios (At. 10; 11:5-18). Pedro levantou Tabita dos mortos." + " / " + "(At. 9:36-42)");
            indexText.add("4" + " / " + "Samaria" + " / " + "Filipe ministrou em Samaria (At. 8:5-13), e Pedro e João posteriormente ensinaram aqui (At. 8:14-25). Após terem eles conferido o dom do Espírito Santo, Simão, o mágigo, tentou comprar deles esse dom." + " / " + "(At. 8:9-24)");
            indexText.add("5" + " / " + "Cesareia" + " / " + "Neste local, depois que um anjo ministrou a um centurião chamado Cornélio, Pedro permitiu que ele fosse batizado (At. 10). Aqui, Paulo fez a sua defesa perante Agripa." + " / " + "(At. 25-26;)");
            indexText.add("6" + " / " + "Damasco" + " / " + "Jesus apareceu a Saulo (At. 9:1-7). Depois que Ananias restaurou a visão de Saulo, este foi batizado e iniciou o seu ministério." + " / " + "(At. 9:10-27)");
            indexText.add("7" + " / " + "Antioquia (na Síria)" + " / " + "Aqui, os discípulos foram chamados cristãos pela primeira vez (At. 11:26). Ágabo profetizou fome (At. 11:27-28). Grande dissensão surgiu em Antioquia concernente à circuncisão (At. 14:26-28; 15:1-9). Em Antioquia, Paulo iniciou a sua segunda missão, com Silas, Barnabé e Judas Barsabás." + " / " + "(At. 15:22, 30, 35)");
            indexText.add("8" + " / " + "Tarso" + " / " + "Cidade natal de Paulo; ele foi enviado para cá pelos líderes da Igreja para proteger a vida dele." + " / " + "(At. 9:29-30)");
            indexText.add("9" + " / " + "Chipre" + " / " + "Após terem sido perseguidos, alguns dos santos fugiram para esta ilha (At. 11:19). Paulo passou por Chipre em sua primeira viagem missionária (At. 13:4-5), como o fizeram posteriormente Barnabé e Marcos." + " / " + "(At. 15:39)");
            indexText.add("10" + " / " + "Pafos" + " / " + "Paulo amaldiçoou aqui um feiticeiro." + " / " + "(At. 13:6-11)");
            indexText.add("11" + " / " + "Derbe" + " / " + "Paulo e Barnabé pregaram o evangelho nesta cidade." + " / " + "(At. 14:6-7, 20-21)");
            indexText.add("12" + " / " + "Listra" + " / " + "Após Paulo ter curado um paralítico, ele e Barnabé foram aclamados como deuses. Paulo foi apedrejado e dado como morto, mas reviveu e continuou a pregar (At. 14:6-21). Lar de Timóteo." + " / " + "(At. 16:1-3)");
            indexText.add("13" + " / " + "Icônio" + " / " + "Em sua primeira missão, Paulo e Barnabé pregaram aqui e foram ameaçados de apedrejamento." + " / " + "(At. 13:51-14:7)");
            indexText.add("14" + " / " + "Laodiceia e Colossos" + " / " + "Laodiceia é um dos ramos da Igreja que Paulo visitou e do qual recebeu cartas (Col. 4:16). É também uma das sete cidades relacionadas no livro de Apocalipse (as outras são: Éfeso, Esmirna, Pérgamo, Tiatira, Sardes e Filadélfia; ver Apoc. 1:11). Colossos está a 18 quilômetros a leste de Laodiceia. Paulo escreveu aos santos que viviam aqui." + " / " + "(Col. 4:16)");
            indexText.add("15" + " / " + "Antioquia (da Pisídia)" + " / " + "Em sua primeira viagem, Paulo e Barnabé ensinaram aos judeus que Cristo veio da semente de Davi. Paulo anunciou o evangelho a Israel, e depois aos gentios. Paulo e Barnabé foram perseguidos e expulsos." + " / " + "(At. 13:14-50)");
            indexText.add("16" + " / " + "Mileto" + " / " + "Enquanto estava aqui, em sua terceira missão, Paulo advertiu os élderes da Igreja de que “lobos cruéis” entrariam no rebanho." + " / " + "(At. 20:29-31)");
            indexText.add("17" + " / " + "Patmos" + " / " + "João era prisioneiro nesta ilha quando ele teve as visões atualmente contidas no livro de Apocalipse." + " / " + "(Apoc. 1:9)");
            indexText.add("18" + " / " + "Éfeso" + " / " + "Apolo pregou aqui com poder (At. 18:24-28). Paulo, em sua terceira missão, ensinou em Éfeso durante dois anos, tendo convertido muitas pessoas (At. 19:10, 18). Aqui, ele conferiu o dom do Espírito Santo pela imposição das mãos (At. 19:1-7) e realizou muitos milagres, inclusive a expulsão de espíritos malignos (At. 19:8-21). Aqui, os adoradores de Diana provocaram um tumulto contra Paulo (At. 19:22-41). Parte do livro de Apocalipse foi dirigido à Igreja de Éfeso." + " / " + "(Apoc. 1:11)");
            indexText.add("19" + " / " + "Tróade" + " / " + "Enquanto Paulo esteve aqui, em sua segunda viagem missionária, teve a visão de um homem da Macedônia pedindo ajuda (At. 16:9-12). Durante a sua estada aqui, em sua terceira missão, Paulo levantou Êutico dos mortos." + " / " + "(At. 20:6-12)");
            indexText.add("20" + " / " + "Filipos" + " / " + "Paulo, Silas e Timóteo converteram uma mulher chamada Lídia, expulsaram um espírito maligno e foram açoitados (At. 16:11-23). Eles receberam ajuda divina para escapar da prisão." + " / " + "(At. 16:23-26)");
            indexText.add("21" + " / " + "Atenas" + " / " + "Durante sua segunda missão em Atenas, Paulo pregou na Colina de Marte (Areópago) a respeito do “deus desconhecido”." + " / " + "(At. 17:22-34)");
            indexText.add("22" + " / " + "Corinto" + " / " + "Paulo foi para Corinto em sua segunda missão, onde se hospedou com Áquila e Priscila. Ali ele pregou o evangelho e batizou muitas pessoas (At. 18:1-18). De Corinto, Paulo escreveu a sua epístola aos romanos." + " / " + "At. 18:1-18");
            indexText.add("23" + " / " + "Tessalônica" + " / " + "Paulo pregou aqui durante a sua segunda viagem missionária. Seu grupo missionário partiu para Bereia, depois que os judeus ameaçaram a sua segurança." + " / " + "(At. 17:1-10)");
            indexText.add("24" + " / " + "Bereia" + " / " + "Paulo, Silas e Timóteo encontraram nobres almas para ensinar durante a segunda viagem missionária de Paulo. Os judeus de Tessalônica os seguiram e perseguiram." + " / " + "(At. 17:10-13)");
            indexText.add("25" + " / " + "Macedônia" + " / " + "Paulo ensinou aqui durante a sua segunda e terceira viagem (At. 16:9-40; 19:21). Paulo elogiou a generosidade dos santos macedônios, que fizeram uma coleta para ele e para os santos pobres de Jerusalém." + " / " + "(Rom. 15:26; 2 Cor. 8:1-5; 11:9)");
            indexText.add("26" + " / " + "Malta" + " / " + "O barco de Paulo naufragou nesta ilha a caminho de Roma (At. 26:32; 27:1, 41-44). Ele escapou ileso após ser picado por uma serpente e curou muitos que estavam enfermos em Malta." + " / " + "(At. 28:1-9)");
            indexText.add("27" + " / " + "Roma" + " / " + "Paulo pregou aqui por dois anos enquanto estava em prisão domiciliar (At. 28:16-31). Ele também escreveu epístolas, ou cartas, aos efésios, filipenses e colossenses, e a Timóteo e Filemon, enquanto esteve prisioneiro em Roma. Pedro escreveu a sua primeira epístola da “Babilônia,” que era provavelmente Roma, logo depois das perseguições de Nero aos cristãos em 64 d.C. Acredita-se que Pedro e Paulo tenham sido mortos aqui." + " / " + "(At. 28:16-31)");

        }

        // The list belongs to the caller. displayListViewOfLegends passes it straight to the
        // adapter.
        return indexText;
    }

    /**
     * Sets mTitle from the file name for map1 to map14. A name outside these cases leaves mTitle
     * unchanged, because the switch has no default.
     */
    private void getMapTitle() {
        // A switch on a String compares with equals, so the names must match exactly, such as
        // "map2.jpg".
        switch (filename) {
            case "map1.jpg":
                mTitle = "Mapa Físico da Terra Santa";
                break;
            case "map2.jpg":
                mTitle = "Êxodo de Israel do Egito e Entrada em Canaã";
                break;
            case "map3.jpg":
                mTitle = "A Divisão das 12 Tribos";
                break;
            case "map4.jpg":
                mTitle = "O Império de Davi e Salomão";
                break;
            case "map5.jpg":
                mTitle = "O Império Assírio";
                break;
            case "map6.jpg":
                mTitle = "O Novo Império Babilônico e o Reino do Egito";
                break;
            case "map7.jpg":
                mTitle = "O Império Persa";
                break;
            case "map8.jpg":
                mTitle = "O Império Romano";
                break;
            case "map9.jpg":
                mTitle = "O Mundo do Velho Testamento";
                break;
            case "map10.jpg":
                mTitle = "Canaã na Época do Velho Testamento";
                break;
            case "map11.jpg":
                mTitle = "A Terra Santa na Época do Novo Testamento";
                break;
            case "map12.jpg":
                mTitle = "Jerusálem na Época de Jesus";
                break;
            case "map13.jpg":
                mTitle = "As Viagens Missionárias do Apóstolo Paulo";
                break;
            case "map14.jpg":
                mTitle = "Relevo da Terra Santa";
                break;
        }
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // finish() only asks for the activity to close. The call to super still runs and its
        // result is returned.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }
}
