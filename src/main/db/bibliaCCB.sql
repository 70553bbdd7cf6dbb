-- Source of assets/bibliaCCB.db (the build runs: sqlite3 bibliaCCB.db < bibliaCCB.sql).
-- The tables and columns that the operation classes query. All 66 books and their 1189 chapters
-- are here with one title each; verse text (Almeida, public-domain wording) is a small sample, and
-- every other chapter holds one placeholder verse so that the reader can open it.
-- DataBaseHelper opens this file with version 1 and never changes the schema itself.

PRAGMA user_version = 1;

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE books (
    _id INTEGER PRIMARY KEY,
    _name TEXT NOT NULL,
    _abbreviation TEXT NOT NULL,
    _ordination INTEGER,
    _ordination_date INTEGER NOT NULL,
    _testament_id INTEGER NOT NULL,
    _description TEXT,
    _author TEXT,
    _date TEXT
);

CREATE TABLE chapters (
    _id INTEGER PRIMARY KEY,
    _book_id INTEGER NOT NULL REFERENCES books(_id),
    _number INTEGER NOT NULL
);

CREATE TABLE titles (
    _id INTEGER PRIMARY KEY,
    _chapter_id INTEGER NOT NULL REFERENCES chapters(_id),
    _sequence INTEGER NOT NULL,
    _description TEXT NOT NULL DEFAULT ''
);

CREATE TABLE versicles (
    _id INTEGER PRIMARY KEY,
    _title_id INTEGER NOT NULL REFERENCES titles(_id),
    _number INTEGER NOT NULL,
    _description TEXT NOT NULL
);

CREATE TABLE dictionaries (
    _id INTEGER PRIMARY KEY,
    _word TEXT NOT NULL UNIQUE,
    _reference_qty INTEGER NOT NULL DEFAULT 0,
    _description TEXT NOT NULL
);

CREATE TABLE favorites (
    _id INTEGER PRIMARY KEY,
    _versicle_id INTEGER NOT NULL UNIQUE,
    _synced INTEGER DEFAULT 0
);

CREATE TABLE notes (
    _id INTEGER PRIMARY KEY,
    _versicle_id INTEGER NOT NULL UNIQUE,
    _description TEXT,
    _synced INTEGER DEFAULT 0
);

CREATE INDEX chapters_book ON chapters (_book_id, _number);
CREATE INDEX titles_chapter ON titles (_chapter_id);
CREATE INDEX versicles_title ON versicles (_title_id, _number);

-- _ordination is the canonical order (0 to 65), _ordination_date the order in which the books
-- were written, as given in _date; _testament_id is 1 for the Old and 2 for the New Testament.
INSERT INTO books (_id, _name, _abbreviation, _ordination_date, _testament_id, _author, _date, _description) VALUES
(1, 'Gênesis', 'Gên.', 1, 1, 'Moisés', 'c. 1445-1405 a.C.', 'O livro das origens: a criação, a queda, o dilúvio e a história dos patriarcas Abraão, Isaque, Jacó e José.'),
(2, 'Êxodo', 'Êx.', 2, 1, 'Moisés', 'c. 1445-1405 a.C.', 'A saída de Israel do Egito, a aliança no monte Sinai, a lei e a construção do tabernáculo.'),
(3, 'Levítico', 'Lev.', 3, 1, 'Moisés', 'c. 1445-1405 a.C.', 'Leis sobre os sacrifícios, o sacerdócio, a pureza e as festas do povo de Israel.'),
(4, 'Números', 'Núm.', 4, 1, 'Moisés', 'c. 1445-1405 a.C.', 'Os recenseamentos do povo e a peregrinação de quarenta anos no deserto.'),
(5, 'Deuteronômio', 'Deut.', 5, 1, 'Moisés', 'c. 1405 a.C.', 'Os discursos de Moisés nas planícies de Moabe, repetindo a lei antes da entrada em Canaã.'),
(6, 'Josué', 'Jos.', 6, 1, 'Josué', 'c. 1405-1385 a.C.', 'A conquista e a repartição da terra prometida sob a liderança de Josué.'),
(7, 'Juízes', 'Juí.', 7, 1, 'Samuel (tradição)', 'c. 1050-1000 a.C.', 'O tempo dos juízes, entre a morte de Josué e o início da monarquia.'),
(8, 'Rute', 'Rut.', 8, 1, 'Desconhecido (tradição: Samuel)', 'c. 1030-1010 a.C.', 'A história da moabita Rute, sua fidelidade a Noemi e seu casamento com Boaz.'),
(9, '1 Samuel', '1Sam.', 9, 1, 'Samuel, Natã e Gade (tradição)', 'c. 1000-930 a.C.', 'O ministério de Samuel, o reinado de Saul e a juventude de Davi.'),
(10, '2 Samuel', '2Sam.', 10, 1, 'Natã e Gade (tradição)', 'c. 1000-930 a.C.', 'O reinado de Davi sobre Judá e sobre todo o Israel.'),
(11, '1 Reis', '1Reis', 29, 1, 'Desconhecido (tradição: Jeremias)', 'c. 560-550 a.C.', 'O reinado de Salomão, a construção do templo e a divisão do reino.'),
(12, '2 Reis', '2Reis', 30, 1, 'Desconhecido (tradição: Jeremias)', 'c. 560-550 a.C.', 'A história dos reinos de Israel e de Judá até o cativeiro na Babilônia.'),
(13, '1 Crônicas', '1Crôn.', 35, 1, 'Esdras (tradição)', 'c. 450-430 a.C.', 'As genealogias desde Adão e o reinado de Davi.'),
(14, '2 Crônicas', '2Crôn.', 36, 1, 'Esdras (tradição)', 'c. 450-430 a.C.', 'Os reis de Judá, de Salomão até o decreto de Ciro.'),
(15, 'Esdras', 'Esd.', 34, 1, 'Esdras', 'c. 458-440 a.C.', 'A volta do cativeiro e a reconstrução do templo em Jerusalém.'),
(16, 'Neemias', 'Neem.', 37, 1, 'Neemias', 'c. 445-430 a.C.', 'A reconstrução dos muros de Jerusalém e a renovação da aliança.'),
(17, 'Ester', 'Ester', 33, 1, 'Desconhecido', 'c. 465 a.C.', 'A rainha Ester e o livramento dos judeus no império persa.'),
(18, 'Jó', 'Jó', 0, 1, 'Desconhecido', 'Data incerta (período patriarcal)', 'O sofrimento do justo Jó e a soberania de Deus.'),
(19, 'Salmos', 'Sal.', 11, 1, 'Davi e outros', 'c. 1000-450 a.C.', 'Cânticos e orações de louvor, de súplica e de gratidão a Deus.'),
(20, 'Provérbios', 'Prov.', 13, 1, 'Salomão e outros', 'c. 950-700 a.C.', 'Ditos de sabedoria para a vida diária no temor do Senhor.'),
(21, 'Eclesiastes', 'Ecl.', 14, 1, 'Salomão (tradição)', 'c. 935 a.C.', 'Reflexões sobre a vaidade da vida debaixo do sol e o dever de temer a Deus.'),
(22, 'Cânticos', 'Cânt.', 12, 1, 'Salomão', 'c. 965 a.C.', 'Poema de amor entre o esposo e a esposa.'),
(23, 'Isaías', 'Isa.', 20, 1, 'Isaías', 'c. 740-680 a.C.', 'Profecias de juízo e de consolação, e as promessas do Messias.'),
(24, 'Jeremias', 'Jer.', 24, 1, 'Jeremias', 'c. 627-586 a.C.', 'As advertências a Judá antes da queda de Jerusalém e a promessa de uma nova aliança.'),
(25, 'Lamentações', 'Lam.', 28, 1, 'Jeremias (tradição)', 'c. 586 a.C.', 'Lamentos pela destruição de Jerusalém.'),
(26, 'Ezequiel', 'Eze.', 27, 1, 'Ezequiel', 'c. 593-570 a.C.', 'Visões e profecias entre os cativos na Babilônia.'),
(27, 'Daniel', 'Dan.', 26, 1, 'Daniel', 'c. 605-530 a.C.', 'A fidelidade de Daniel na Babilônia e as visões sobre os reinos futuros.'),
(28, 'Oséias', 'Osé.', 19, 1, 'Oséias', 'c. 755-715 a.C.', 'O amor fiel de Deus por um povo infiel.'),
(29, 'Joel', 'Joel', 16, 1, 'Joel', 'c. 835-796 a.C.', 'A praga dos gafanhotos, o dia do Senhor e a promessa do Espírito.'),
(30, 'Amós', 'Am.', 18, 1, 'Amós', 'c. 760-750 a.C.', 'O chamado à justiça e ao arrependimento dirigido a Israel.'),
(31, 'Obadias', 'Obad.', 15, 1, 'Obadias', 'c. 850-840 a.C.', 'O juízo sobre Edom.'),
(32, 'Jonas', 'Jon.', 17, 1, 'Jonas', 'c. 785-760 a.C.', 'A missão de Jonas a Nínive e a misericórdia de Deus.'),
(33, 'Miquéias', 'Miq.', 21, 1, 'Miquéias', 'c. 735-700 a.C.', 'Juízo sobre Samaria e Jerusalém e a promessa do governante nascido em Belém.'),
(34, 'Naum', 'Na', 22, 1, 'Naum', 'c. 663-612 a.C.', 'A queda de Nínive.'),
(35, 'Habacuque', 'Hab.', 25, 1, 'Habacuque', 'c. 609-605 a.C.', 'O diálogo do profeta com Deus: o justo viverá da fé.'),
(36, 'Sofonias', 'Sof.', 23, 1, 'Sofonias', 'c. 640-621 a.C.', 'O dia do Senhor e a restauração de um remanescente.'),
(37, 'Ageu', 'Ag.', 31, 1, 'Ageu', 'c. 520 a.C.', 'O chamado para reconstruir o templo.'),
(38, 'Zacarias', 'Zac.', 32, 1, 'Zacarias', 'c. 520-480 a.C.', 'Visões de restauração e profecias sobre o Rei que vem.'),
(39, 'Malaquias', 'Mal.', 38, 1, 'Malaquias', 'c. 430 a.C.', 'Repreensões ao povo e aos sacerdotes e o anúncio do mensageiro do Senhor.'),
(40, 'Mateus', 'Mat.', 47, 2, 'Mateus', 'c. 60-65 d.C.', 'O evangelho de Jesus Cristo, o Rei prometido a Israel.'),
(41, 'Marcos', 'Mac.', 46, 2, 'Marcos', 'c. 58-65 d.C.', 'O evangelho de Jesus Cristo, o Servo que veio para servir.'),
(42, 'Lucas', 'Luc.', 48, 2, 'Lucas', 'c. 60-61 d.C.', 'O evangelho de Jesus Cristo, o Filho do homem que veio salvar o perdido.'),
(43, 'João', 'João', 61, 2, 'João', 'c. 85-90 d.C.', 'O evangelho de Jesus Cristo, o Filho de Deus, escrito para que creiais.'),
(44, 'Atos', 'At.', 53, 2, 'Lucas', 'c. 62 d.C.', 'A obra dos apóstolos e a expansão da igreja de Jerusalém até Roma.'),
(45, 'Romanos', 'Rom.', 45, 2, 'Paulo', 'c. 57 d.C.', 'A justiça de Deus revelada no evangelho e a justificação pela fé.'),
(46, '1 Aos Coríntios', '1Cor.', 43, 2, 'Paulo', 'c. 55 d.C.', 'Correções e ensinos à igreja de Corinto.'),
(47, '2 Aos Coríntios', '2Cor.', 44, 2, 'Paulo', 'c. 56 d.C.', 'A defesa do ministério de Paulo e a consolação de Deus.'),
(48, 'Gálatas', 'Gál.', 40, 2, 'Paulo', 'c. 49 d.C.', 'A liberdade cristã e a justificação pela fé, não pelas obras da lei.'),
(49, 'Efésios', 'Efé.', 49, 2, 'Paulo', 'c. 60-62 d.C.', 'A igreja como corpo de Cristo e a nova vida em Cristo.'),
(50, 'Filipenses', 'Fil.', 50, 2, 'Paulo', 'c. 61 d.C.', 'A alegria em Cristo em todas as circunstâncias.'),
(51, 'Aos Colossenses', 'Col.', 51, 2, 'Paulo', 'c. 60-62 d.C.', 'A supremacia de Cristo sobre todas as coisas.'),
(52, '1 Aos Tessalonicenses', '1Tes.', 41, 2, 'Paulo', 'c. 51 d.C.', 'Encorajamento a uma igreja nova e a esperança da vinda do Senhor.'),
(53, '2 Aos Tessalonicenses', '2Tes.', 42, 2, 'Paulo', 'c. 51-52 d.C.', 'Esclarecimentos sobre o dia do Senhor e exortação ao trabalho.'),
(54, '1 Timóteo', '1Tim.', 54, 2, 'Paulo', 'c. 62-64 d.C.', 'Instruções a Timóteo sobre a ordem e os ministros da igreja.'),
(55, '2 Timóteo', '2Tim.', 58, 2, 'Paulo', 'c. 66-67 d.C.', 'As últimas palavras de Paulo a Timóteo: permanecer firme na fé.'),
(56, 'Tito', 'Tit.', 55, 2, 'Paulo', 'c. 62-64 d.C.', 'Instruções a Tito para a igreja em Creta.'),
(57, 'Filemom', 'Filem.', 52, 2, 'Paulo', 'c. 60-62 d.C.', 'O pedido de Paulo em favor de Onésimo.'),
(58, 'Hebreus', 'Heb.', 57, 2, 'Desconhecido', 'c. 64-68 d.C.', 'Cristo, sumo sacerdote de uma aliança superior.'),
(59, 'Tiago', 'Tia.', 39, 2, 'Tiago', 'c. 45-49 d.C.', 'A fé que se mostra pelas obras.'),
(60, '1 Pedro', '1Ped.', 56, 2, 'Pedro', 'c. 63-64 d.C.', 'Esperança e firmeza em meio ao sofrimento.'),
(61, '2 Pedro', '2Ped.', 59, 2, 'Pedro', 'c. 66-67 d.C.', 'Advertência contra os falsos mestres e a certeza da vinda do Senhor.'),
(62, '1 João', '1João', 62, 2, 'João', 'c. 85-95 d.C.', 'Comunhão com Deus, que é luz e amor.'),
(63, '2 João', '2João', 63, 2, 'João', 'c. 90-95 d.C.', 'Andar na verdade e no amor.'),
(64, '3 João', '3João.', 64, 2, 'João', 'c. 90-95 d.C.', 'Elogio a Gaio pela hospitalidade.'),
(65, 'Judas', 'Jud.', 60, 2, 'Judas', 'c. 68-70 d.C.', 'Batalhar pela fé que uma vez foi dada aos santos.'),
(66, 'Apocalipse', 'Apoc.', 65, 2, 'João', 'c. 95 d.C.', 'A revelação de Jesus Cristo: o juízo final e os novos céus e nova terra.');

UPDATE books SET _ordination = _id - 1;

-- One row per chapter: the per-book counts, expanded by a recursive CTE.
WITH RECURSIVE counts(book_id, qty) AS (VALUES
    (1, 50), (2, 40), (3, 27), (4, 36), (5, 34), (6, 24), (7, 21), (8, 4), (9, 31), (10, 24),
    (11, 22), (12, 25), (13, 29), (14, 36), (15, 10), (16, 13), (17, 10), (18, 42), (19, 150), (20, 31),
    (21, 12), (22, 8), (23, 66), (24, 52), (25, 5), (26, 48), (27, 12), (28, 14), (29, 3), (30, 9),
    (31, 1), (32, 4), (33, 7), (34, 3), (35, 3), (36, 3), (37, 2), (38, 14), (39, 4),
    (40, 28), (41, 16), (42, 24), (43, 21), (44, 28), (45, 16), (46, 16), (47, 13), (48, 6), (49, 6),
    (50, 4), (51, 4), (52, 5), (53, 3), (54, 6), (55, 4), (56, 3), (57, 1), (58, 13), (59, 5),
    (60, 5), (61, 3), (62, 5), (63, 1), (64, 1), (65, 1), (66, 22)),
seq(book_id, number) AS (
    SELECT book_id, 1 FROM counts
    UNION ALL
    SELECT seq.book_id, seq.number + 1 FROM seq JOIN counts ON counts.book_id = seq.book_id
    WHERE seq.number < counts.qty)
INSERT INTO chapters (_book_id, _number) SELECT book_id, number FROM seq ORDER BY book_id, number;

-- One title (sequence 1) per chapter, named after its book and number unless listed here.
CREATE TEMP TABLE sample_titles (b INTEGER, c INTEGER, t TEXT);
INSERT INTO sample_titles VALUES
(1, 1, 'A criação'),
(19, 23, 'O SENHOR é o meu pastor'),
(19, 117, 'Louvor de todos os povos'),
(20, 3, 'Exortação à sabedoria e à confiança em Deus'),
(43, 1, 'O Verbo se fez carne'),
(43, 3, 'Jesus e Nicodemos'),
(43, 14, 'Jesus, o caminho, a verdade e a vida'),
(45, 8, 'Mais que vencedores'),
(62, 4, 'Deus é amor'),
(66, 22, 'O rio da água da vida');

INSERT INTO titles (_id, _chapter_id, _sequence, _description)
SELECT chapters._id, chapters._id, 1, coalesce(sample_titles.t, books._name || ', capítulo ' || chapters._number)
FROM chapters JOIN books ON books._id = chapters._book_id
LEFT JOIN sample_titles ON sample_titles.b = chapters._book_id AND sample_titles.c = chapters._number
ORDER BY chapters._id;

-- Sample verse text: book _id, chapter, verse, text.
CREATE TEMP TABLE sample (b INTEGER, c INTEGER, n INTEGER, t TEXT);
INSERT INTO sample VALUES
(1, 1, 1, 'No princípio criou Deus os céus e a terra.'),
(1, 1, 2, 'E a terra era sem forma e vazia; e havia trevas sobre a face do abismo; e o Espírito de Deus se movia sobre a face das águas.'),
(1, 1, 3, 'E disse Deus: Haja luz; e houve luz.'),
(1, 1, 4, 'E viu Deus que era boa a luz; e fez Deus separação entre a luz e as trevas.'),
(1, 1, 5, 'E Deus chamou à luz Dia; e às trevas chamou Noite. E foi a tarde e a manhã, o dia primeiro.'),
(1, 1, 6, 'E disse Deus: Haja uma expansão no meio das águas, e haja separação entre águas e águas.'),
(1, 1, 7, 'E fez Deus a expansão, e fez separação entre as águas que estavam debaixo da expansão e as águas que estavam sobre a expansão; e assim foi.'),
(1, 1, 8, 'E chamou Deus à expansão Céus, e foi a tarde e a manhã, o dia segundo.'),
(1, 1, 9, 'E disse Deus: Ajuntem-se as águas debaixo dos céus num lugar; e apareça a porção seca; e assim foi.'),
(1, 1, 10, 'E chamou Deus à porção seca Terra; e ao ajuntamento das águas chamou Mares; e viu Deus que era bom.'),
(1, 1, 11, 'E disse Deus: Produza a terra erva verde, erva que dê semente, árvore frutífera que dê fruto segundo a sua espécie, cuja semente está nela sobre a terra; e assim foi.'),
(1, 1, 12, 'E a terra produziu erva, erva dando semente conforme a sua espécie, e a árvore frutífera, cuja semente está nela conforme a sua espécie; e viu Deus que era bom.'),
(1, 1, 13, 'E foi a tarde e a manhã, o dia terceiro.'),
(1, 1, 14, 'E disse Deus: Haja luminares na expansão dos céus, para haver separação entre o dia e a noite; e sejam eles para sinais e para tempos determinados e para dias e anos.'),
(1, 1, 15, 'E sejam para luminares na expansão dos céus, para alumiar a terra; e assim foi.'),
(1, 1, 16, 'E fez Deus os dois grandes luminares: o luminar maior para governar o dia, e o luminar menor para governar a noite; e fez as estrelas.'),
(1, 1, 17, 'E Deus os pôs na expansão dos céus para alumiar a terra,'),
(1, 1, 18, 'E para governar o dia e a noite, e para fazer separação entre a luz e as trevas; e viu Deus que era bom.'),
(1, 1, 19, 'E foi a tarde e a manhã, o dia quarto.'),
(1, 1, 20, 'E disse Deus: Produzam as águas abundantemente répteis de alma vivente; e voem as aves sobre a face da expansão dos céus.'),
(1, 1, 21, 'E Deus criou as grandes baleias, e todo o réptil de alma vivente que as águas abundantemente produziram conforme as suas espécies; e toda a ave de asas conforme a sua espécie; e viu Deus que era bom.'),
(1, 1, 22, 'E Deus os abençoou, dizendo: Frutificai e multiplicai-vos, e enchei as águas nos mares; e as aves se multipliquem na terra.'),
(1, 1, 23, 'E foi a tarde e a manhã, o dia quinto.'),
(1, 1, 24, 'E disse Deus: Produza a terra alma vivente conforme a sua espécie; gado, e répteis e bestas-feras da terra conforme a sua espécie; e assim foi.'),
(1, 1, 25, 'E fez Deus as bestas-feras da terra conforme a sua espécie, e o gado conforme a sua espécie, e todo o réptil da terra conforme a sua espécie; e viu Deus que era bom.'),
(1, 1, 26, 'E disse Deus: Façamos o homem à nossa imagem, conforme a nossa semelhança; e domine sobre os peixes do mar, e sobre as aves dos céus, e sobre o gado, e sobre toda a terra, e sobre todo o réptil que se move sobre a terra.'),
(1, 1, 27, 'E criou Deus o homem à sua imagem; à imagem de Deus o criou; macho e fêmea os criou.'),
(1, 1, 28, 'E Deus os abençoou, e Deus lhes disse: Frutificai e multiplicai-vos, e enchei a terra, e sujeitai-a; e dominai sobre os peixes do mar e sobre as aves dos céus, e sobre todo o animal que se move sobre a terra.'),
(1, 1, 29, 'E disse Deus: Eis que vos tenho dado toda a erva que dá semente, que está sobre a face de toda a terra; e toda a árvore, em que há fruto de árvore que dá semente, ser-vos-á para mantimento.'),
(1, 1, 30, 'E a todo o animal da terra, e a toda a ave dos céus, e a todo o réptil da terra, em que há alma vivente, toda a erva verde será para mantimento; e assim foi.'),
(1, 1, 31, 'E viu Deus tudo quanto tinha feito, e eis que era muito bom; e foi a tarde e a manhã, o dia sexto.'),
(19, 23, 1, 'O SENHOR é o meu pastor; nada me faltará.'),
(19, 23, 2, 'Deitar-me faz em verdes pastos, guia-me mansamente a águas tranquilas.'),
(19, 23, 3, 'Refrigera a minha alma; guia-me pelas veredas da justiça, por amor do seu nome.'),
(19, 23, 4, 'Ainda que eu andasse pelo vale da sombra da morte, não temeria mal algum, porque tu estás comigo; a tua vara e o teu cajado me consolam.'),
(19, 23, 5, 'Preparas uma mesa perante mim na presença dos meus inimigos, unges a minha cabeça com óleo, o meu cálice transborda.'),
(19, 23, 6, 'Certamente que a bondade e a misericórdia me seguirão todos os dias da minha vida; e habitarei na casa do SENHOR por longos dias.'),
(19, 117, 1, 'Louvai ao SENHOR todas as nações, louvai-o todos os povos.'),
(19, 117, 2, 'Porque a sua benignidade é grande para conosco, e a verdade do SENHOR é para sempre. Louvai ao SENHOR.'),
(20, 3, 1, 'Filho meu, não te esqueças da minha lei, e o teu coração guarde os meus mandamentos.'),
(20, 3, 2, 'Porque eles aumentarão os teus dias, e te acrescentarão anos de vida e paz.'),
(20, 3, 3, 'Não te desamparem a benignidade e a fidelidade; ata-as ao teu pescoço; escreve-as na tábua do teu coração.'),
(20, 3, 4, 'E acharás graça e bom entendimento aos olhos de Deus e dos homens.'),
(20, 3, 5, 'Confia no SENHOR de todo o teu coração, e não te estribes no teu próprio entendimento.'),
(20, 3, 6, 'Reconhece-o em todos os teus caminhos, e ele endireitará as tuas veredas.'),
(20, 3, 7, 'Não sejas sábio a teus próprios olhos; teme ao SENHOR e aparta-te do mal.'),
(20, 3, 8, 'Isso será saúde para o teu âmago, e medula para os teus ossos.'),
(43, 1, 1, 'No princípio era o Verbo, e o Verbo estava com Deus, e o Verbo era Deus.'),
(43, 1, 2, 'Ele estava no princípio com Deus.'),
(43, 1, 3, 'Todas as coisas foram feitas por ele, e sem ele nada do que foi feito se fez.'),
(43, 1, 4, 'Nele estava a vida, e a vida era a luz dos homens.'),
(43, 1, 5, 'E a luz resplandece nas trevas, e as trevas não a compreenderam.'),
(43, 1, 6, 'Houve um homem enviado de Deus, cujo nome era João.'),
(43, 1, 7, 'Este veio para testemunho, para que testificasse da luz, para que todos cressem por ele.'),
(43, 1, 8, 'Não era ele a luz, mas para que testificasse da luz.'),
(43, 1, 9, 'Ali estava a luz verdadeira, que alumia a todo o homem que vem ao mundo.'),
(43, 1, 10, 'Estava no mundo, e o mundo foi feito por ele, e o mundo não o conheceu.'),
(43, 1, 11, 'Veio para o que era seu, e os seus não o receberam.'),
(43, 1, 12, 'Mas, a todos quantos o receberam, deu-lhes o poder de serem feitos filhos de Deus, aos que crêem no seu nome;'),
(43, 1, 13, 'Os quais não nasceram do sangue, nem da vontade da carne, nem da vontade do varão, mas de Deus.'),
(43, 1, 14, 'E o Verbo se fez carne, e habitou entre nós, e vimos a sua glória, como a glória do unigênito do Pai, cheio de graça e de verdade.'),
(43, 3, 1, 'E havia entre os fariseus um homem chamado Nicodemos, príncipe dos judeus.'),
(43, 3, 2, 'Este foi ter de noite com Jesus, e disse-lhe: Rabi, bem sabemos que és Mestre, vindo de Deus; porque ninguém pode fazer estes sinais que tu fazes, se Deus não for com ele.'),
(43, 3, 3, 'Jesus respondeu, e disse-lhe: Na verdade, na verdade te digo que aquele que não nascer de novo, não pode ver o reino de Deus.'),
(43, 3, 4, 'Disse-lhe Nicodemos: Como pode um homem nascer, sendo velho? porventura pode tornar a entrar no ventre de sua mãe, e nascer?'),
(43, 3, 5, 'Jesus respondeu: Na verdade, na verdade te digo que aquele que não nascer da água e do Espírito, não pode entrar no reino de Deus.'),
(43, 3, 6, 'O que é nascido da carne é carne, e o que é nascido do Espírito é espírito.'),
(43, 3, 7, 'Não te maravilhes de te ter dito: Necessário vos é nascer de novo.'),
(43, 3, 8, 'O vento assopra onde quer, e ouves a sua voz, mas não sabes donde vem, nem para onde vai; assim é todo aquele que é nascido do Espírito.'),
(43, 3, 9, 'Nicodemos respondeu, e disse-lhe: Como pode ser isso?'),
(43, 3, 10, 'Jesus respondeu, e disse-lhe: Tu és mestre de Israel, e não sabes isto?'),
(43, 3, 11, 'Na verdade, na verdade te digo que nós dizemos o que sabemos, e testificamos o que vimos; e não aceitais o nosso testemunho.'),
(43, 3, 12, 'Se vos falei de coisas terrestres, e não crestes, como crereis, se vos falar das celestiais?'),
(43, 3, 13, 'Ora, ninguém subiu ao céu, senão o que desceu do céu, o Filho do homem, que está no céu.'),
(43, 3, 14, 'E, como Moisés levantou a serpente no deserto, assim importa que o Filho do homem seja levantado;'),
(43, 3, 15, 'Para que todo aquele que nele crê não pereça, mas tenha a vida eterna.'),
(43, 3, 16, 'Porque Deus amou o mundo de tal maneira que deu o seu Filho unigênito, para que todo aquele que nele crê não pereça, mas tenha a vida eterna.'),
(43, 3, 17, 'Porque Deus enviou o seu Filho ao mundo, não para que condenasse o mundo, mas para que o mundo fosse salvo por ele.'),
(43, 3, 18, 'Quem crê nele não é condenado; mas quem não crê já está condenado, porquanto não crê no nome do unigênito Filho de Deus.'),
(43, 3, 19, 'E a condenação é esta: Que a luz veio ao mundo, e os homens amaram mais as trevas do que a luz, porque as suas obras eram más.'),
(43, 3, 20, 'Porque todo aquele que faz o mal aborrece a luz, e não vem para a luz, para que as suas obras não sejam reprovadas.'),
(43, 3, 21, 'Mas quem pratica a verdade vem para a luz, a fim de que as suas obras sejam manifestas, porque são feitas em Deus.'),
(43, 3, 22, 'Depois disto foi Jesus com os seus discípulos para a terra da Judéia; e estava ali com eles, e batizava.'),
(43, 3, 23, 'Ora, João batizava também em Enom, junto a Salim, porque havia ali muitas águas; e vinham ali, e eram batizados.'),
(43, 3, 24, 'Porque ainda João não tinha sido lançado na prisão.'),
(43, 3, 25, 'Houve então uma questão entre os discípulos de João e os judeus acerca da purificação.'),
(43, 3, 26, 'E foram ter com João, e disseram-lhe: Rabi, aquele que estava contigo além do Jordão, do qual tu deste testemunho, ei-lo batizando, e todos vão ter com ele.'),
(43, 3, 27, 'João respondeu, e disse: O homem não pode receber coisa alguma, se lhe não for dada do céu.'),
(43, 3, 28, 'Vós mesmos me sois testemunhas de que disse: Eu não sou o Cristo, mas sou enviado adiante dele.'),
(43, 3, 29, 'Aquele que tem a esposa é o esposo; mas o amigo do esposo, que lhe assiste e o ouve, alegra-se muito com a voz do esposo. Assim, pois, já este meu gozo está cumprido.'),
(43, 3, 30, 'É necessário que ele cresça e que eu diminua.'),
(43, 3, 31, 'Aquele que vem de cima é sobre todos; aquele que vem da terra é da terra e fala da terra. Aquele que vem do céu é sobre todos.'),
(43, 3, 32, 'E aquilo que ele viu e ouviu isso testifica; e ninguém aceita o seu testemunho.'),
(43, 3, 33, 'Aquele que aceitou o seu testemunho, esse confirmou que Deus é verdadeiro.'),
(43, 3, 34, 'Porque aquele que Deus enviou fala as palavras de Deus; pois não lhe dá Deus o Espírito por medida.'),
(43, 3, 35, 'O Pai ama o Filho, e todas as coisas entregou nas suas mãos.'),
(43, 3, 36, 'Aquele que crê no Filho tem a vida eterna; mas aquele que não crê no Filho não verá a vida, mas a ira de Deus sobre ele permanece.'),
(43, 14, 1, 'Não se turbe o vosso coração; credes em Deus, crede também em mim.'),
(43, 14, 2, 'Na casa de meu Pai há muitas moradas; se não fosse assim, eu vo-lo teria dito. Vou preparar-vos lugar.'),
(43, 14, 3, 'E quando eu for, e vos preparar lugar, virei outra vez, e vos levarei para mim mesmo, para que onde eu estiver estejais vós também.'),
(43, 14, 4, 'Mesmo vós sabeis para onde vou, e conheceis o caminho.'),
(43, 14, 5, 'Disse-lhe Tomé: Senhor, nós não sabemos para onde vais; e como podemos saber o caminho?'),
(43, 14, 6, 'Disse-lhe Jesus: Eu sou o caminho, e a verdade e a vida; ninguém vem ao Pai, senão por mim.'),
(45, 8, 28, 'E sabemos que todas as coisas contribuem juntamente para o bem daqueles que amam a Deus, daqueles que são chamados por seu decreto.'),
(45, 8, 29, 'Porque os que dantes conheceu também os predestinou para serem conformes à imagem de seu Filho, a fim de que ele seja o primogênito entre muitos irmãos.'),
(45, 8, 30, 'E aos que predestinou a estes também chamou; e aos que chamou a estes também justificou; e aos que justificou a estes também glorificou.'),
(45, 8, 31, 'Que diremos, pois, a estas coisas? Se Deus é por nós, quem será contra nós?'),
(45, 8, 32, 'Aquele que nem mesmo a seu próprio Filho poupou, antes o entregou por todos nós, como nos não dará também com ele todas as coisas?'),
(45, 8, 33, 'Quem intentará acusação contra os escolhidos de Deus? É Deus quem os justifica.'),
(45, 8, 34, 'Quem é que condena? Pois é Cristo quem morreu, ou antes quem ressuscitou dentre os mortos, o qual está à direita de Deus, e também intercede por nós.'),
(45, 8, 35, 'Quem nos separará do amor de Cristo? A tribulação, ou a angústia, ou a perseguição, ou a fome, ou a nudez, ou o perigo, ou a espada?'),
(45, 8, 36, 'Como está escrito: Por amor de ti somos entregues à morte todo o dia; fomos reputados como ovelhas para o matadouro.'),
(45, 8, 37, 'Mas em todas estas coisas somos mais do que vencedores, por aquele que nos amou.'),
(45, 8, 38, 'Porque estou certo de que, nem a morte, nem a vida, nem os anjos, nem os principados, nem as potestades, nem o presente, nem o porvir,'),
(45, 8, 39, 'Nem a altura, nem a profundidade, nem alguma outra criatura nos poderá separar do amor de Deus, que está em Cristo Jesus nosso Senhor.'),
(62, 4, 7, 'Amados, amemo-nos uns aos outros; porque o amor é de Deus; e qualquer que ama é nascido de Deus e conhece a Deus.'),
(62, 4, 8, 'Aquele que não ama não conhece a Deus; porque Deus é amor.'),
(62, 4, 9, 'Nisto se manifesta o amor de Deus para conosco: que Deus enviou seu Filho unigênito ao mundo, para que por ele vivamos.'),
(62, 4, 10, 'Nisto está o amor, não em que nós tenhamos amado a Deus, mas em que ele nos amou a nós, e enviou seu Filho para propiciação pelos nossos pecados.'),
(62, 4, 11, 'Amados, se Deus assim nos amou, também nós devemos amar uns aos outros.'),
(62, 4, 12, 'Ninguém jamais viu a Deus; se nos amamos uns aos outros, Deus está em nós, e em nós é perfeito o seu amor.'),
(66, 22, 1, 'E mostrou-me o rio puro da água da vida, claro como cristal, que procedia do trono de Deus e do Cordeiro.'),
(66, 22, 2, 'No meio da sua praça, e de uma e da outra banda do rio, estava a árvore da vida, que produz doze frutos, dando seu fruto de mês em mês; e as folhas da árvore são para a saúde das nações.'),
(66, 22, 3, 'E ali nunca mais haverá maldição contra alguém; e nela estará o trono de Deus e do Cordeiro, e os seus servos o servirão.'),
(66, 22, 4, 'E verão o seu rosto, e nas suas testas estará o seu nome.'),
(66, 22, 5, 'E ali não haverá mais noite, e não necessitarão de lâmpada nem de luz do sol, porque o Senhor Deus os alumia; e reinarão para todo o sempre.');

-- Sample verses, and one placeholder verse 1 in every chapter the sample leaves out.
INSERT INTO versicles (_title_id, _number, _description)
SELECT titles._id, number, text FROM (
    SELECT chapters._id AS chapter_id, sample.n AS number, sample.t AS text
    FROM sample JOIN chapters ON chapters._book_id = sample.b AND chapters._number = sample.c
    UNION ALL
    SELECT chapters._id, 1, '(texto deste capítulo não incluído nesta amostra)'
    FROM chapters WHERE NOT EXISTS (
        SELECT 1 FROM sample WHERE sample.b = chapters._book_id AND sample.c = chapters._number))
JOIN titles ON titles._chapter_id = chapter_id AND titles._sequence = 1
ORDER BY chapter_id, number;

-- Dictionary: lowercase word, description with its references in parentheses followed by ").".
INSERT INTO dictionaries (_word, _description) VALUES
('abraão', 'pai do povo hebreu e dos que crêem (Gênesis 12:1-3; Romanos 4:16; Gálatas 3:7). Chamado por Deus para sair de Ur dos caldeus. I. Recebeu a promessa de que nele seriam benditas todas as famílias da terra. II. Creu em Deus, e isso lhe foi imputado como justiça.'),
('amor', 'afeição profunda e dedicada (Deuteronômio 6:5; João 3:16; 1 João 4:8). I. O amor de Deus pelo mundo, manifestado no envio do seu Filho. II. O amor do homem para com Deus, de todo o coração. III. O amor ao próximo, que cumpre a lei.'),
('batismo', 'ato de imersão em água (Mateus 3:13-17; Mateus 28:19; Romanos 6:4). Sinal de arrependimento e de nova vida. I. O batismo de João, de arrependimento. II. O batismo em nome do Pai, do Filho e do Espírito Santo.'),
('cordeiro', 'filhote de ovelha, usado nos sacrifícios (Êxodo 12:3-5; João 1:29; Apocalipse 22:1). I. O cordeiro pascal, cujo sangue livrou Israel no Egito. II. Título de Jesus Cristo, o Cordeiro de Deus que tira o pecado do mundo.'),
('deus', 'o Ser supremo, criador de todas as coisas (Gênesis 1:1; João 4:24; 1 João 4:8). I. É eterno, todo-poderoso e presente em toda parte. II. Revela-se na criação, nas Escrituras e em Jesus Cristo.'),
('espírito', 'sopro, vento; a parte imaterial do ser (Gênesis 1:2; João 3:8; Romanos 8:16). I. O Espírito de Deus, que paira sobre as águas na criação. II. O espírito do homem, que procede de Deus.'),
('jordão', 'principal rio da terra de Israel (Josué 3:14-17; Mateus 3:13; João 3:26). Nasce ao pé do monte Hermom e deságua no mar Morto. I. Israel o atravessou a pé enxuto ao entrar em Canaã. II. Nele João batizava.'),
('luz', 'claridade que torna visíveis as coisas (Gênesis 1:3; Salmos 119:105; João 8:12). I. A primeira obra da criação. II. Figura da verdade, da santidade e da presença de Deus. III. Jesus chamou a si mesmo a luz do mundo.'),
('maná', 'alimento dado por Deus a Israel no deserto (Êxodo 16:14-35; Números 11:7-9; João 6:31-35). Caía com o orvalho durante a noite, branco como a semente de coentro, com sabor de bolos de mel.'),
('moisés', 'libertador e legislador de Israel (Êxodo 3:10; Deuteronômio 34:10; João 3:14). I. Criado na casa do Faraó. II. Conduziu o povo para fora do Egito. III. Recebeu a lei no monte Sinai.'),
('nicodemos', 'fariseu e príncipe dos judeus (João 3:1-21; João 7:50; João 19:39). Foi ter com Jesus de noite e ouviu dele que era necessário nascer de novo; depois ajudou a sepultar o corpo de Jesus.');

-- _reference_qty: how many verses of this database hold the word as a whole word.
UPDATE dictionaries SET _reference_qty = (
    SELECT count(*) FROM versicles
    WHERE ' ' || lower(replace(replace(replace(replace(replace(replace(_description, ',', ' '), ';', ' '), ':', ' '), '.', ' '), '?', ' '), '!', ' ')) || ' '
        LIKE '% ' || dictionaries._word || ' %');

DROP TABLE sample;
DROP TABLE sample_titles;

COMMIT;
