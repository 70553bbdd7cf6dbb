/*
 * Shows twelve fixed statements of faith, reads any of them aloud with the platform text-to-speech
 * engine, and opens each cited Bible verse. onCreate fills the doctrines list and copies entry i
 * into the TextView doctrine(i+1), and the listen handlers read from the same list, so its order
 * must stay in step with the view ids and handler numbers. The speech engine is created in
 * onCreate, initialises asynchronously, and is shared by every listen handler until onDestroy
 * shuts it down. Each open handler passes a book name, chapter and first verse to
 * finalizeBookAndGoToVersicle, which completes the Book and hands navigation to Global.
 */
package com.github.velvirio.bibliaccb;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.velvirio.bibliaccb.model.Book;
import com.github.velvirio.bibliaccb.operation.BookOperations;
import com.github.velvirio.bibliaccb.utils.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DoctrineActivity extends AppCompatActivity {

    private SessionApplication sessionApp;
    private Global global;
    /**
     * Index n holds the doctrine numbered n+1. The list is filled once per onCreate and each
     * activity instance starts with an empty one, so recreating the screen does not duplicate
     * entries.
     */
    private List<String> doctrines = new ArrayList<>();
    /**
     * Speech requests depend on the asynchronous onInit having reported SUCCESS; until then the
     * engine may not be ready to speak.
     */
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctrine);

        sessionApp = (SessionApplication) getApplicationContext();
        global = new Global(sessionApp, this);

        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // The language follows the device locale. A missing or unsupported language is
                    // only logged, so the screen stays open and the listen handlers still send
                    // text to the engine.
                    int result = tts.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    }
                } else {
                    // A failed initialisation is logged only; tts stays non-null, so the listen
                    // handlers still call it.
                    Log.e("error", "Initilization Failed!");
                }
            }
        });

        // The texts cite books with Roman numerals, such as "II Pedro", while the open handlers
        // below use digits, such as "2 Pedro", which is the form passed on as the lookup name.
        doctrines.add("1. Nós cremos na  inteira  Bíblia  Sagrada  e  aceitamo-La  como  contendo  a  infalível Palavra de Deus, inspirada pelo Espírito Santo. A Palavra de Deus é a única e perfeita guia da nossa fé e conduta, e a Ela nada se pode acrescentar ou d'Ela diminuir. É, também, o poder de Deus para salvação de todo aquele que crê. (II Pedro, 1:21; II  Timóteo, 3:16-17;  Romanos, 1:16)");
        doctrines.add("2. Nós cremos que há um só Deus vivente e verdadeiro, eterno e de infinito poder, Criador de todas as coisas, em cuja unidade estão o Pai, o Filho e o Espírito Santo. (Efésios, 4:6; Mateus, 28:19; I João, 5:7)");
        doctrines.add("3. Nós cremos que Jesus Cristo, o Filho de Deus, é a Palavra feita carne, havendo assumido uma natureza humana no ventre de Maria virgem, possuindo Ele, por conseguinte, duas naturezas, a divina e a humana; por isso é chamado verdadeiro Deus e verdadeiro homem e é o único Salvador, pois sofreu a morte pela culpa de todos os homens. (Lucas, 1:27,35; João, 1:14; I Pedro, 3:18)");
        doctrines.add("4. Nós cremos na existência pessoal do diabo e de seus anjos, maus espíritos que, junto a ele, serão punidos no fogo eterno. (Mateus, 25:41)");
        doctrines.add("5. Nós cremos que o novo nascimento e a regeneração só se recebem pela fé em Jesus Cristo, que pelos nossos pecados foi entregue e ressuscitou para nossa justificação. Os que estão em Cristo Jesus são novas criaturas. Jesus Cristo, para nós, foi feito por Deus sabedoria, justiça, santificação e redenção. (Romanos, 3:24-25; I  Coríntios, 1:30; II  Coríntios, 5:17)");
        doctrines.add("6. Nós cremos no batismo na água, com uma só imersão, em Nome de Jesus Cristo (Atos, 2:38) e em Nome do Pai e do Filho e do Espírito Santo. (Mateus, 28:18-19)");
        doctrines.add("7. Nós cremos no batismo do Espírito  Santo, com evidência de novas línguas, conforme o Espírito Santo concede que se fale. (Atos, 2:4; 10:45-47; 19:6)");
        doctrines.add("8. Nós cremos na Santa Ceia. Jesus Cristo, na noite em que foi traído, tomando o pão e havendo dado graças, partiu-o e deu-o aos discípulos, dizendo: \"Isto é o meu corpo, que por vós é dado; fazei isto em memória de mim\". Semelhantemente tomou o cálice, depois da ceia, dizendo: \"Este cálice é o Novo Testamento no meu sangue, que é derramado por vós\". (Lucas, 22:19-20; I Coríntios, 11:24-25)");
        doctrines.add("9. Nós cremos na necessidade de nos abster das coisas sacrifi cadas aos ídolos, do sangue, da carne sufocada e da fornicação, conforme mostrou o Espírito Santo na Assembléia de Jerusalém. (Atos, 15:28-29; 16:4; 21:25)");
        doctrines.add("10. Nós cremos que Jesus Cristo tomou sobre Si as nossas enfermidades. \"Está alguém entre vós doente? Chame os presbíteros da igreja, e orem sobre ele, ungindo-o com azeite em nome do Senhor. E a oração da fé salvará o doente, e o Senhor o levantará; e se houver cometido pecados, ser-lhe-ão perdoados\". (Mateus, 8:17; Tiago, 5:14-15)");
        doctrines.add("11. Nós cremos que o mesmo Senhor (antes do milênio) descerá do céu com alarido, com voz de arcanjo e com a trombeta de Deus; e os que morreram em Cristo ressuscitarão primeiro. Depois nós, os que ficarmos vivos, seremos arrebatados juntamente com eles nas nuvens, a encontrar o Senhor nos ares, e assim estaremos sempre com o Senhor. (I Tessalonicenses, 4:16-17; Apocalipse, 20:6)");
        doctrines.add("12. Nós cremos que haverá a ressurreição corporal dos mortos, justos e injustos. Estes irão para o tormento eterno, mas os justos para a vida eterna. (Atos, 24:15;  Mateus, 25:46)");

        // doctrine1 to doctrine12 receive indices 0 to 11. The layout must define all twelve ids,
        // or findViewById returns null and setText throws.
        TextView doctrine = (TextView) findViewById(R.id.doctrine1);
        doctrine.setText(doctrines.get(0));

        doctrine = (TextView) findViewById(R.id.doctrine2);
        doctrine.setText(doctrines.get(1));

        doctrine = (TextView) findViewById(R.id.doctrine3);
        doctrine.setText(doctrines.get(2));

        doctrine = (TextView) findViewById(R.id.doctrine4);
        doctrine.setText(doctrines.get(3));

        doctrine = (TextView) findViewById(R.id.doctrine5);
        doctrine.setText(doctrines.get(4));

        doctrine = (TextView) findViewById(R.id.doctrine6);
        doctrine.setText(doctrines.get(5));

        doctrine = (TextView) findViewById(R.id.doctrine7);
        doctrine.setText(doctrines.get(6));

        doctrine = (TextView) findViewById(R.id.doctrine8);
        doctrine.setText(doctrines.get(7));

        doctrine = (TextView) findViewById(R.id.doctrine9);
        doctrine.setText(doctrines.get(8));

        doctrine = (TextView) findViewById(R.id.doctrine10);
        doctrine.setText(doctrines.get(9));

        doctrine = (TextView) findViewById(R.id.doctrine11);
        doctrine.setText(doctrines.get(10));

        doctrine = (TextView) findViewById(R.id.doctrine12);
        doctrine.setText(doctrines.get(11));

        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // NullPointerException is caught, so the screen still opens, just without an up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * The speech engine is shut down with the screen, so a closed or recreated screen keeps none.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The name is the lookup key, so it must match the stored book name exactly. The returned list
     * must hold at least two elements, index 0 the last chapter and index 1 the ordination, or get
     * throws IndexOutOfBoundsException before any navigation happens.
     */
    private void finalizeBookAndGoToVersicle(String name, int chapter, int versicle) {
        Book book = new Book(name, chapter, versicle);
        List<Integer> chapterAndOrdination = new BookOperations(sessionApp, this).getLastChapterAndOrdinationByBookName(book.getName());
        book.setLastChapter(chapterAndOrdination.get(0));
        book.setOrdination(chapterAndOrdination.get(1));
        global.goToVersiclesByBook(book);
    }

    public void openDoctrine1Reference1(View view) {
        // The citation "II Pedro, 1:21" becomes book "2 Pedro", chapter 1, verse 21.
        finalizeBookAndGoToVersicle("2 Pedro", 1, 21);
    }

    public void openDoctrine1Reference2(View view) {
        // For a range such as "3:16-17", only the first verse, 16, is passed, so the reader opens
        // at the start of the range.
        finalizeBookAndGoToVersicle("2 Timóteo", 3, 16);
    }

    public void openDoctrine1Reference3(View view) {
        finalizeBookAndGoToVersicle("Romanos", 1, 16);
    }

    public void openDoctrine2Reference1(View view) {
        finalizeBookAndGoToVersicle("Efésios", 4, 6);
    }

    public void openDoctrine2Reference2(View view) {
        finalizeBookAndGoToVersicle("Mateus", 28, 19);
    }

    public void openDoctrine2Reference3(View view) {
        finalizeBookAndGoToVersicle("1 João", 5, 7);
    }

    public void openDoctrine3Reference1(View view) {
        // "Lucas, 1:27,35" cites two verses, but only verse 27 is opened.
        finalizeBookAndGoToVersicle("Lucas", 1, 27);
    }

    public void openDoctrine3Reference2(View view) {
        finalizeBookAndGoToVersicle("João", 1, 14);
    }

    public void openDoctrine3Reference3(View view) {
        finalizeBookAndGoToVersicle("1 Pedro", 3, 18);
    }

    public void openDoctrine4Reference1(View view) {
        finalizeBookAndGoToVersicle("Mateus", 25, 41);
    }

    public void openDoctrine5Reference1(View view) {
        finalizeBookAndGoToVersicle("Romanos", 3, 24);
    }

    public void openDoctrine5Reference2(View view) {
        // Epistle names use the "Aos" form, so "I Coríntios" in the text is looked up as "1 Aos
        // Coríntios".
        finalizeBookAndGoToVersicle("1 Aos Coríntios", 1, 30);
    }

    public void openDoctrine5Reference3(View view) {
        finalizeBookAndGoToVersicle("2 Aos Coríntios", 5, 17);
    }

    public void openDoctrine6Reference1(View view) {
        finalizeBookAndGoToVersicle("Mateus", 28, 18);
    }

    public void openDoctrine7Reference1(View view) {
        finalizeBookAndGoToVersicle("Atos", 2, 4);
    }

    public void openDoctrine7Reference2(View view) {
        // The citation "10:45-47" opens at verse 45.
        finalizeBookAndGoToVersicle("Atos", 10, 45);
    }

    public void openDoctrine7Reference3(View view) {
        finalizeBookAndGoToVersicle("Atos", 19, 6);
    }

    public void openDoctrine8Reference1(View view) {
        finalizeBookAndGoToVersicle("Lucas", 22, 19);
    }

    public void openDoctrine8Reference2(View view) {
        finalizeBookAndGoToVersicle("1 Aos Coríntios", 11, 24);
    }

    public void openDoctrine9Reference1(View view) {
        finalizeBookAndGoToVersicle("Atos", 15, 28);
    }

    public void openDoctrine9Reference2(View view) {
        finalizeBookAndGoToVersicle("Atos", 16, 4);
    }

    public void openDoctrine9Reference3(View view) {
        finalizeBookAndGoToVersicle("Atos", 21, 25);
    }

    public void openDoctrine10Reference1(View view) {
        finalizeBookAndGoToVersicle("Mateus", 8, 17);
    }

    public void openDoctrine10Reference2(View view) {
        finalizeBookAndGoToVersicle("Tiago", 5, 14);
    }

    public void openDoctrine11Reference1(View view) {
        // "I Tessalonicenses, 4:16-17" is looked up as "1 Aos Tessalonicenses", chapter 4, verse
        // 16.
        finalizeBookAndGoToVersicle("1 Aos Tessalonicenses", 4, 16);
    }

    public void openDoctrine11Reference2(View view) {
        finalizeBookAndGoToVersicle("Apocalipse", 20, 6);
    }

    public void openDoctrine12Reference1(View view) {
        finalizeBookAndGoToVersicle("Atos", 24, 15);
    }

    public void openDoctrine12Reference2(View view) {
        finalizeBookAndGoToVersicle("Mateus", 25, 46);
    }

    /**
     * If the engine is already speaking, the tap is ignored rather than interrupting or queuing.
     * Otherwise QUEUE_FLUSH drops anything still pending, and the whole entry is spoken, including
     * its leading number and the citations in parentheses.
     */
    public void listenDocrtine1(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(0), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Each listenDocrtineN reads doctrines.get(N-1); here doctrine 2 reads index 1.
     */
    public void listenDocrtine2(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(1), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine3(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(2), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine4(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(3), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine5(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(4), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine6(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(5), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine7(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(6), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine8(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(7), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine9(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(8), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine10(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(9), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine11(View view) {
        if (!tts.isSpeaking()) {
            tts.speak(doctrines.get(10), TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void listenDocrtine12(View view) {
        if (!tts.isSpeaking()) {
            // Index 11 is the last entry. A thirteenth doctrine would need a new list entry,
            // TextView id and listen handler, kept in the same order.
            tts.speak(doctrines.get(11), TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
