/*
 * Stand-in for the native phonetic library that Fonet loads with System.loadLibrary, by the name on
 * the first line of properties/fondll.ini ("fonetica", so libfonetica.so). Exports Fonet.f1, which
 * answers three space-separated phonograms of at most 15 characters computed from strin: all
 * words, first and last word, first word; each word reduced by simple Portuguese sound rules
 * (CH/SH -> X, LH -> L, NH -> N, PH -> F, C -> S or K, G before E/I -> J, Q -> K, Z -> S, W -> V,
 * Y -> I, H silent, vowels kept only at the start, no doubled sounds). Connectives (DA, DE, DO,
 * DAS, DOS, E) are dropped. strout, strAlt and tipo are not used.
 *
 * The Maven build of 002_util compiles it to 002_util/target/libfonetica.so; by hand:
 *   gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o libfonetica.so stubs/fonetica/fonetica.c
 */
#include <jni.h>
#include <string.h>

#define MAX 15
#define PALAVRA 64

/* U+00C0 .. U+00FF (bytes C3 80 .. C3 BF) sem acento; Ç vira S */
static const char LATIN1[] = "AAAAAAASEEEEIIIIDNOOOOO OUUUUY SAAAAAAASEEEEIIIIDNOOOOO OUUUUY Y";

static int conectivo(const char *p) {
	static const char *lista[] = { "DA", "DE", "DO", "DAS", "DOS", "E", NULL };
	int i;
	for (i = 0; lista[i]; i++)
		if (strcmp(p, lista[i]) == 0)
			return 1;
	return 0;
}

/* Reduz uma palavra (maiusculas sem acento) a sua chave fonetica */
static void chave(const char *p, char *out) {
	int n = 0, i;
	for (i = 0; p[i]; i++) {
		char c = p[i], prox = p[i + 1], k = c;
		if (strchr("AEIOU", c)) {
			if (n > 0)
				continue;
		} else if (c == 'H') {
			continue;
		} else if (prox == 'H' && strchr("CSLNP", c)) {
			k = (c == 'C' || c == 'S') ? 'X' : (c == 'P' ? 'F' : c);
			i++;
		} else if (c == 'C') {
			k = (prox == 'E' || prox == 'I') ? 'S' : 'K';
		} else if (c == 'G' && (prox == 'E' || prox == 'I')) {
			k = 'J';
		} else if (c == 'Q') {
			k = 'K';
		} else if (c == 'Z') {
			k = 'S';
		}
		if (n == 0 || out[n - 1] != k)
			out[n++] = k;
	}
	out[n] = 0;
}

static void copia(char *dst, const char *src) {
	strncpy(dst, src, MAX);
	dst[MAX] = 0;
}

JNIEXPORT jstring JNICALL Java_com_tallevex_infra_util_Fonet_f1(JNIEnv *env, jclass cls,
		jstring strin, jstring strout, jstring strAlt, jint tipo) {
	const char *txt = (*env)->GetStringUTFChars(env, strin, NULL);
	const unsigned char *s = (const unsigned char *) txt;
	char palavra[PALAVRA], k[PALAVRA];
	char todas[MAX + 1] = "", primeira[MAX + 1] = "", ultima[MAX + 1] = "", extremos[2 * MAX + 1];
	char resp[3 * (MAX + 1)];
	int np = 0, nchaves = 0;

	for (;; s++) {
		unsigned char c = *s;
		char m = 0;
		if (c == 0xC3 && s[1] >= 0x80 && s[1] <= 0xBF)
			m = LATIN1[*++s - 0x80];
		else if (c >= 0x80)
			continue; /* outros caracteres nao ASCII sao ignorados */
		else if (c >= 'a' && c <= 'z')
			m = c - 'a' + 'A';
		else if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			m = c;
		if (m == 'Y')
			m = 'I';
		else if (m == 'W')
			m = 'V';
		if (m && m != ' ') {
			if (np < PALAVRA - 1)
				palavra[np++] = m;
			continue;
		}
		/* fim de palavra */
		if (np > 0) {
			palavra[np] = 0;
			np = 0;
			if (!conectivo(palavra)) {
				if (palavra[0] >= '0' && palavra[0] <= '9')
					strcpy(k, palavra);
				else
					chave(palavra, k);
				if (nchaves++ == 0)
					copia(primeira, k);
				copia(ultima, k);
				strncat(todas, k, MAX - strlen(todas));
			}
		}
		if (c == 0)
			break;
	}
	(*env)->ReleaseStringUTFChars(env, strin, txt);

	if (nchaves == 0) {
		strcpy(todas, "0");
		strcpy(primeira, "0");
	}
	strcpy(extremos, primeira);
	if (nchaves > 1)
		strcat(extremos, ultima);
	extremos[MAX] = 0;
	strcpy(resp, todas);
	strcat(resp, " ");
	strcat(resp, extremos);
	strcat(resp, " ");
	strcat(resp, primeira);
	return (*env)->NewStringUTF(env, resp);
}
