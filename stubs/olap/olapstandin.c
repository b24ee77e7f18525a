/*
 * STAND-IN for the OLAP server and its C client library.
 *
 * The miner reaches its OLAP server only through the native methods of
 * com.ibm.olap.miner.OMJniOlapApi and OMJniOlapMember.initMember.  This machine has neither the
 * server nor its client library, so this file builds libOMJniOlapApi.so: a plain stand-in,
 * written against the JDK's jni.h, that exports exactly those native methods and serves small
 * cubes from plain text files.  It is no OLAP engine: it holds outlines, sums stored leaf values
 * up the outline, answers the report scripts the miner sends, keeps cell notes (LROs) and checks
 * users and their access levels.  Everything it answers is computed from its files and arguments.
 *
 * FILES.  The environment variable OLAP_STANDIN_HOME names one directory (the sample is
 * stubs/olap/data).  All files are UTF-8/ASCII text, one record a line, fields separated by ONE
 * tab; lines starting with '#' are comments, blank lines are ignored.
 *   users                 name<TAB>password<TAB>supervisor (1 or 0)
 *   access                user<TAB>app<TAB>db<TAB>level    1 read, 2 write, 3 calc, 4 design;
 *                         no line = no access (0); a supervisor has 4 everywhere.
 *   settings (optional)   key<TAB>value, keys excel, lotus, browser (GetExcelPath, GetLotusPath,
 *                         GetDefaultBrowser).
 *   <App>/description     first (non-comment) line is the application's text.
 *   <App>/<Db>/description  first line is the database's text.
 *   <App>/<Db>/outline    one member a line, in PREORDER:
 *                         depth<TAB>name<TAB>alias<TAB>consol<TAB>storage<TAB>formula[<TAB>category<TAB>density]
 *                         depth 0 for a dimension; alias/formula '-' when none; consol one of
 *                         + - * / % ~ ; storage stored|dynamic|label|shared|never (shared: same
 *                         name as its base member elsewhere in the dimension); category (0 none,
 *                         1 accounts, 2 time, 3..5 other, 6 attribute, 7 attribute-calc) and
 *                         density (dense|sparse) only on depth-0 rows.
 *   <App>/<Db>/data       stored cells: one level-0 non-shared member name per dimension, in
 *                         outline dimension order, then the value.  No line = #Missing.
 *   <App>/<Db>/lro        cell notes written by SetLRO: m1<TAB>..<TAB>mN<TAB>note, the note with
 *                         \t \n \r \\ escaped.  Read and rewritten under flock, so every process
 *                         using the stand-in sees the same notes.
 * Cube value of a cell (one member per dimension, any level): a shared member is read as its
 * base member; if every member is a leaf, the data line; else take the first dimension whose
 * member has children and add up the cells with each child in its place (+ * / % add, - subtracts,
 * ~ is left out; missing children are skipped, all missing gives #Missing).  Formulas are text
 * only and not evaluated.
 *
 * HANDLES are the member's preorder position + 1 in the open outline (non-zero, increasing in
 * preorder, distinct for shared instances).  h_inst is a token set by Init, h_ctx points to the
 * login session (user, active database, report buffers), h_outline to the open outline; they
 * are cleared by Term, Logout and CloseOutline.  Every native call holds one process-wide lock.
 *
 * REPORTS take the scripts OMVisualizer builds: {options}, quoted page members, <LINK (...)
 * lines with <IDESCENDANTS/<IDESCENDANT/<DESCENDANTS/<CHILDREN/<ALLSIBLINGS (the member and its
 * siblings)/<ONSAMELEVELAS, AND, OR, NOT and parentheses, ending with '!'.  The dimension of the
 * last LINK line gives the rows, the other dimension before it the columns; a further report
 * dimension is read at its first selected member.  Output is always tab-delimited: a headline
 * with the page members, then (with columns) a column header with an empty first field, then one
 * line per row member.
 *
 * RETURN CODES: 1051001 home not set/readable, 1051002 not logged in, 1051005 wrong password,
 * 1051012 unknown user, 1051030 no such application, 1051032 no such database, 1051040 no
 * active database, 1030001 not initialized, 1060001 outline cannot be loaded, 1060002 no
 * outline open, 1060003 invalid handle, 1060004 unknown member, 1060005 no such note,
 * 1060006 bad argument, 1020011 report script error, 1051050 notes file cannot be written.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdarg.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include <math.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <pthread.h>
#include <stdint.h>
#include <unistd.h>
#include <sys/file.h>
#include <sys/stat.h>

#define EXC_CLASS "com/ibm/olap/miner/OMComJniOlapException"
#define MAXF 128
#define MAXDIMS 64

#define RC_NO_HOME      1051001
#define RC_NOT_LOGGED   1051002
#define RC_WRONG_PW     1051005
#define RC_NO_USER      1051012
#define RC_NO_APP       1051030
#define RC_NO_DB        1051032
#define RC_NO_ACTIVE    1051040
#define RC_LRO_WRITE    1051050
#define RC_NOT_INIT     1030001
#define RC_OUTLINE      1060001
#define RC_NO_OUTLINE   1060002
#define RC_BAD_HANDLE   1060003
#define RC_NO_MEMBER    1060004
#define RC_NO_NOTE      1060005
#define RC_BAD_ARG      1060006
#define RC_REPORT       1020011

static pthread_mutex_t g_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
#define LOCK pthread_mutex_lock(&g_lock)
#define UNLOCK pthread_mutex_unlock(&g_lock)

/* ------------------------------------------------------------------ errors, buffers, files */

typedef struct { int rc; char msg[700]; } Err;

static void seterr(Err *e, int rc, const char *fmt, ...)
{
    va_list ap;
    if (e->rc) return;              /* keep the first error */
    e->rc = rc;
    va_start(ap, fmt);
    vsnprintf(e->msg, sizeof e->msg, fmt, ap);
    va_end(ap);
}

typedef struct { char *p; size_t n, cap; } Buf;

static void buf_put(Buf *b, const char *s, size_t k)
{
    if (b->n + k + 1 > b->cap) {
        size_t c = b->cap ? b->cap : 256;
        while (c < b->n + k + 1) c *= 2;
        b->p = realloc(b->p, c);
        b->cap = c;
    }
    memcpy(b->p + b->n, s, k);
    b->n += k;
    b->p[b->n] = 0;
}
static void buf_puts(Buf *b, const char *s) { buf_put(b, s, strlen(s)); }
static void buf_free(Buf *b) { free(b->p); b->p = NULL; b->n = b->cap = 0; }

/* whole file in a NUL-terminated buffer, NULL if it cannot be read */
static char *read_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    Buf b = {0};
    char tmp[8192];
    size_t k;
    if (!f) return NULL;
    buf_put(&b, "", 0);
    while ((k = fread(tmp, 1, sizeof tmp, f)) > 0) buf_put(&b, tmp, k);
    fclose(f);
    return b.p;
}

/* next line of a buffer (cut in place, trailing CR dropped); NULL at the end */
static char *next_line(char **pos)
{
    char *s = *pos, *e;
    size_t k;
    if (!s || !*s) return NULL;
    e = strchr(s, '\n');
    if (e) { *e = 0; *pos = e + 1; } else *pos = s + strlen(s);
    k = strlen(s);
    if (k && s[k - 1] == '\r') s[k - 1] = 0;
    return s;
}

static int is_record(const char *l)
{
    const char *p = l;
    if (l[0] == '#') return 0;
    while (*p == ' ' || *p == '\t') p++;
    return *p != 0;
}

static int split_tabs(char *l, char **f)
{
    int n = 0;
    f[n++] = l;
    while (n < MAXF && (l = strchr(l, '\t'))) { *l++ = 0; f[n++] = l; }
    return n;
}

static const char *home_dir(void)
{
    const char *h = getenv("OLAP_STANDIN_HOME");
    return (h && *h) ? h : NULL;
}

static int is_dir(const char *p)
{
    struct stat st;
    return stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

/* finds a sub-directory of parent by name, ignoring case; fills its path and its own name */
static int find_dir(const char *parent, const char *name, char *path, char *actual)
{
    DIR *d;
    struct dirent *de;
    int found = 0;
    char p[PATH_MAX];
    if (!name || !*name || !(d = opendir(parent))) return 0;
    while (!found && (de = readdir(d))) {
        if (de->d_name[0] == '.' || strcasecmp(de->d_name, name)) continue;
        snprintf(p, sizeof p, "%s/%s", parent, de->d_name);
        if (is_dir(p)) {
            found = 1;
            if (path) snprintf(path, PATH_MAX, "%s", p);
            if (actual) snprintf(actual, 256, "%s", de->d_name);
        }
    }
    closedir(d);
    return found;
}

static int cmp_str(const void *a, const void *b) { return strcmp(*(char **)a, *(char **)b); }

/* sorted names of the sub-directories of parent */
static int list_dirs(const char *parent, char ***out)
{
    DIR *d = opendir(parent);
    struct dirent *de;
    char p[PATH_MAX];
    int n = 0, cap = 8;
    char **v = malloc(cap * sizeof *v);
    if (d) {
        while ((de = readdir(d))) {
            if (de->d_name[0] == '.') continue;
            snprintf(p, sizeof p, "%s/%s", parent, de->d_name);
            if (!is_dir(p)) continue;
            if (n == cap) v = realloc(v, (cap *= 2) * sizeof *v);
            v[n++] = strdup(de->d_name);
        }
        closedir(d);
    }
    qsort(v, n, sizeof *v, cmp_str);
    *out = v;
    return n;
}

static void free_list(char **v, int n)
{
    int i;
    for (i = 0; i < n; i++) free(v[i]);
    free(v);
}

/* first record line of a file, "" when none */
static char *first_text(const char *path)
{
    char *all = read_file(path), *pos = all, *l, *r = NULL;
    if (all)
        while ((l = next_line(&pos)))
            if (is_record(l)) { r = strdup(l); break; }
    free(all);
    return r ? r : strdup("");
}

static int need_home(const char **home, Err *e)
{
    *home = home_dir();
    if (!*home || !is_dir(*home)) {
        seterr(e, RC_NO_HOME, "OLAP stand-in: server not available (OLAP_STANDIN_HOME %s)",
               *home ? "is not a directory" : "is not set");
        return 0;
    }
    return 1;
}

static int resolve_app(const char *home, const char *app, char *dir, char *actual, Err *e)
{
    if (!find_dir(home, app, dir, actual)) {
        seterr(e, RC_NO_APP, "Application %s does not exist", app ? app : "(null)");
        return 0;
    }
    return 1;
}

static int resolve_db(const char *home, const char *app, const char *db, char *dir,
                      char *app_act, char *db_act, Err *e)
{
    char adir[PATH_MAX];
    if (!resolve_app(home, app, adir, app_act, e)) return 0;
    if (!find_dir(adir, db, dir, db_act)) {
        seterr(e, RC_NO_DB, "Database %s does not exist in application %s", db ? db : "(null)", app);
        return 0;
    }
    return 1;
}

/* ------------------------------------------------------------------ users and access */

/* 1 found, 0 unknown user, -1 no users file */
static int user_lookup(const char *home, const char *user, char *pw, size_t pwsz, int *super)
{
    char path[PATH_MAX], *all, *pos, *l, *f[MAXF];
    int found = 0, n;
    snprintf(path, sizeof path, "%s/users", home);
    if (!(all = read_file(path))) return -1;
    pos = all;
    while (!found && user && (l = next_line(&pos))) {
        if (!is_record(l) || (n = split_tabs(l, f)) < 2 || strcasecmp(f[0], user)) continue;
        found = 1;
        if (pw) snprintf(pw, pwsz, "%s", f[1]);
        if (super) *super = n > 2 && atoi(f[2]) == 1;
    }
    free(all);
    return found;
}

static int is_super(const char *home, const char *user)
{
    int s = 0;
    char pw[256];
    if (user_lookup(home, user, pw, sizeof pw, &s) != 1) return 0;
    return s;
}

static int access_level(const char *home, const char *user, const char *app, const char *db)
{
    char path[PATH_MAX], *all, *pos, *l, *f[MAXF];
    int lvl = 0, n;
    if (!user) return 0;
    if (is_super(home, user)) return 4;
    snprintf(path, sizeof path, "%s/access", home);
    if (!(all = read_file(path))) return 0;
    pos = all;
    while ((l = next_line(&pos))) {
        if (!is_record(l) || (n = split_tabs(l, f)) < 4) continue;
        if (!strcasecmp(f[0], user) && !strcasecmp(f[1], app) && !strcasecmp(f[2], db)) {
            lvl = atoi(f[3]);
            break;
        }
    }
    free(all);
    return lvl;
}

static int app_level(const char *home, const char *user, const char *app)
{
    char adir[PATH_MAX], **dbs;
    int n, i, best = 0, l;
    if (!find_dir(home, app, adir, NULL)) return 0;
    n = list_dirs(adir, &dbs);
    for (i = 0; i < n; i++)
        if ((l = access_level(home, user, app, dbs[i])) > best) best = l;
    free_list(dbs, n);
    return best;
}

/* ------------------------------------------------------------------ outlines */

typedef struct {
    char *name, *alias, *formula;
    int depth, parent, first_child, next_sibling, dim, dimno, end;
    int consol, storage, level, base, category, dense;
} Member;

typedef struct Outline {
    char app[256], db[256], dir[PATH_MAX];
    Member *m;
    int n;
    int dims[MAXDIMS], ndims;
} Outline;

static void free_outline(Outline *o)
{
    int i;
    if (!o) return;
    for (i = 0; i < o->n; i++) { free(o->m[i].name); free(o->m[i].alias); free(o->m[i].formula); }
    free(o->m);
    free(o);
}

static int storage_code(const char *s)
{
    if (!strcasecmp(s, "stored")) return 0;
    if (!strcasecmp(s, "never")) return 1;
    if (!strcasecmp(s, "label")) return 2;
    if (!strcasecmp(s, "shared")) return 3;
    if (!strcasecmp(s, "dynamic")) return 5;
    return -1;
}

static Outline *load_outline(const char *app, const char *db, Err *e)
{
    const char *home;
    char path[PATH_MAX + 16], *all, *pos, *l, *f[MAXF];
    Outline *o;
    int cap = 64, stack[256], lastchild[256], lineno = 0, i, j, n;
    if (!need_home(&home, e)) return NULL;
    o = calloc(1, sizeof *o);
    if (!resolve_db(home, app, db, o->dir, o->app, o->db, e)) { free(o); return NULL; }
    snprintf(path, sizeof path, "%s/outline", o->dir);
    if (!(all = read_file(path))) {
        seterr(e, RC_OUTLINE, "Outline of %s/%s cannot be loaded (no outline file)", o->app, o->db);
        free(o);
        return NULL;
    }
    o->m = malloc(cap * sizeof *o->m);
    pos = all;
    while (!e->rc && (l = next_line(&pos))) {
        Member *m;
        const char *cons = "+-*/%~", *c;
        int d;
        lineno++;
        if (!is_record(l)) continue;
        n = split_tabs(l, f);
        d = atoi(f[0]);
        if (n < 6 || d < 0 || d > 255 || (o->n == 0 && d != 0) ||
            (o->n > 0 && d > o->m[o->n - 1].depth + 1) || !*f[1] ||
            strlen(f[3]) != 1 || !(c = strchr(cons, f[3][0])) || storage_code(f[4]) < 0 ||
            (d == 0 && o->ndims == MAXDIMS)) {
            seterr(e, RC_OUTLINE, "Outline of %s/%s cannot be loaded (line %d)", o->app, o->db, lineno);
            break;
        }
        if (o->n == cap) o->m = realloc(o->m, (cap *= 2) * sizeof *o->m);
        m = &o->m[o->n];
        memset(m, 0, sizeof *m);
        m->name = strdup(f[1]);
        m->alias = strcmp(f[2], "-") ? strdup(f[2]) : NULL;
        m->formula = strcmp(f[5], "-") ? strdup(f[5]) : NULL;
        m->depth = d;
        m->consol = (int)(c - cons);
        m->storage = storage_code(f[4]);
        m->first_child = m->next_sibling = -1;
        m->parent = d ? stack[d - 1] : -1;
        if (d == 0) {
            m->category = n > 6 ? atoi(f[6]) : 0;
            m->dense = n > 7 && !strcasecmp(f[7], "dense");
            if (o->ndims) o->m[o->dims[o->ndims - 1]].next_sibling = o->n;
            o->dims[o->ndims++] = o->n;
        } else {
            Member *p = &o->m[m->parent];
            if (p->first_child < 0) p->first_child = o->n;
            else o->m[lastchild[d]].next_sibling = o->n;
        }
        m->dimno = o->ndims - 1;
        m->dim = o->dims[m->dimno];
        stack[d] = o->n;
        lastchild[d] = o->n;
        lastchild[d + 1 < 256 ? d + 1 : 255] = -1;
        o->n++;
    }
    free(all);
    if (e->rc) { free_outline(o); return NULL; }
    for (i = o->n - 1; i >= 0; i--) {
        Member *m = &o->m[i];
        int c;
        m->end = i + 1;
        m->level = 0;
        for (c = m->first_child; c >= 0; c = o->m[c].next_sibling) {
            if (o->m[c].end > m->end) m->end = o->m[c].end;
            if (o->m[c].level + 1 > m->level) m->level = o->m[c].level + 1;
        }
        m->category = o->m[m->dim].category;
        m->dense = o->m[m->dim].dense;
        m->base = i;
        if (m->storage == 3) {
            for (j = m->dim; j < o->n && o->m[j].dimno == m->dimno; j++)   /* the dimension's end is set later in this loop */
                if (j != i && o->m[j].storage != 3 && !strcasecmp(o->m[j].name, m->name)) { m->base = j; break; }
        }
    }
    return o;
}

/* member by name (non-shared instance first), then by alias; -1 when unknown */
static int find_member(Outline *o, const char *name)
{
    int i, pass;
    if (!o || !name) return -1;
    for (pass = 0; pass < 3; pass++)
        for (i = 0; i < o->n; i++) {
            Member *m = &o->m[i];
            if (pass == 0 && m->storage != 3 && !strcasecmp(m->name, name)) return i;
            if (pass == 1 && !strcasecmp(m->name, name)) return i;
            if (pass == 2 && m->alias && !strcasecmp(m->alias, name)) return m->base;
        }
    return -1;
}

static const char *shown(Member *m, int alt) { return (alt && m->alias) ? m->alias : m->name; }

/* ------------------------------------------------------------------ stored cells */

typedef struct {
    int nd;
    size_t cap, cnt;
    int *keys;
    double *vals;
    unsigned char *used;
} Cube;

static size_t cube_hash(const int *k, int nd)
{
    size_t h = 1469598103934665603ULL;
    int i;
    for (i = 0; i < nd; i++) { h ^= (size_t)(unsigned)k[i]; h *= 1099511628211ULL; }
    return h;
}

static size_t cube_slot(Cube *c, const int *k)
{
    size_t s = cube_hash(k, c->nd) & (c->cap - 1);
    while (c->used[s] && memcmp(&c->keys[s * c->nd], k, c->nd * sizeof(int)))
        s = (s + 1) & (c->cap - 1);
    return s;
}

static void cube_free(Cube *c)
{
    if (!c) return;
    free(c->keys); free(c->vals); free(c->used); free(c);
}

static void cube_set(Cube *c, const int *k, double v)
{
    size_t s;
    if ((c->cnt + 1) * 2 > c->cap) {
        Cube old = *c;
        size_t i;
        c->cap = c->cap ? c->cap * 2 : 256;
        c->keys = malloc(c->cap * c->nd * sizeof(int));
        c->vals = malloc(c->cap * sizeof(double));
        c->used = calloc(c->cap, 1);
        c->cnt = 0;
        for (i = 0; i < old.cap; i++) if (old.used[i]) cube_set(c, &old.keys[i * c->nd], old.vals[i]);
        free(old.keys); free(old.vals); free(old.used);
    }
    s = cube_slot(c, k);
    if (!c->used[s]) { c->used[s] = 1; c->cnt++; memcpy(&c->keys[s * c->nd], k, c->nd * sizeof(int)); }
    c->vals[s] = v;
}

static int cube_get(Cube *c, const int *k, double *v)
{
    size_t s;
    if (!c->cap) return 0;
    s = cube_slot(c, k);
    if (!c->used[s]) return 0;
    *v = c->vals[s];
    return 1;
}

static int find_in_dim(Outline *o, int dimno, const char *name, int leaf_only)
{
    Member *d = &o->m[o->dims[dimno]];
    int i;
    for (i = o->dims[dimno]; i < d->end; i++)
        if (o->m[i].storage != 3 && !strcasecmp(o->m[i].name, name) &&
            (!leaf_only || o->m[i].first_child < 0)) return i;
    return -1;
}

static Cube *load_cube(Outline *o)
{
    char path[PATH_MAX + 16], *all, *pos, *l, *f[MAXF], *end;
    Cube *c = calloc(1, sizeof *c);
    int k[MAXDIMS], d, n;
    double v;
    c->nd = o->ndims;
    snprintf(path, sizeof path, "%s/data", o->dir);
    if (!(all = read_file(path))) return c;
    pos = all;
    while ((l = next_line(&pos))) {
        if (!is_record(l) || (n = split_tabs(l, f)) != o->ndims + 1) continue;
        for (d = 0; d < o->ndims; d++)
            if ((k[d] = find_in_dim(o, d, f[d], 0)) < 0) break;
        v = strtod(f[o->ndims], &end);
        if (d == o->ndims && end != f[o->ndims]) cube_set(c, k, v);
    }
    free(all);
    return c;
}

/* value of a cell given by one member instance per dimension; 0 when #Missing */
static int eval_cell(Outline *o, Cube *c, const int *cell, double *out)
{
    int t[MAXDIMS], d, ch, any = 0;
    double sum = 0, v;
    for (d = 0; d < o->ndims; d++) t[d] = o->m[cell[d]].base;
    for (d = 0; d < o->ndims; d++) if (o->m[t[d]].first_child >= 0) break;
    if (d == o->ndims) return cube_get(c, t, out);
    for (ch = o->m[t[d]].first_child; ch >= 0; ch = o->m[ch].next_sibling) {
        int cons = o->m[ch].consol, save = t[d];
        if (cons == 5) continue;
        t[d] = ch;
        if (eval_cell(o, c, t, &v)) { sum += cons == 1 ? -v : v; any = 1; }
        t[d] = save;
    }
    *out = sum;
    return any;
}

/* ------------------------------------------------------------------ sessions and JNI helpers */

typedef struct Session {
    char user[256];
    Outline *active;
    Buf script;
    char *out;
    size_t outlen, outpos;
} Session;

/* live pointers, so a stale field value never reaches freed memory */
static void **g_live;
static int g_nlive, g_caplive;

static void live_add(void *p)
{
    if (g_nlive == g_caplive) g_live = realloc(g_live, (g_caplive = g_caplive ? g_caplive * 2 : 64) * sizeof *g_live);
    g_live[g_nlive++] = p;
}
static int live_has(void *p)
{
    int i;
    for (i = 0; p && i < g_nlive; i++) if (g_live[i] == p) return 1;
    return 0;
}
static void live_del(void *p)
{
    int i;
    for (i = 0; i < g_nlive; i++) if (g_live[i] == p) { g_live[i] = g_live[--g_nlive]; return; }
}

static jlong getf(JNIEnv *env, jobject obj, const char *name)
{
    jclass c;
    jfieldID f;
    if (!obj) return 0;
    c = (*env)->GetObjectClass(env, obj);
    f = (*env)->GetFieldID(env, c, name, "J");
    (*env)->DeleteLocalRef(env, c);
    if (!f) { (*env)->ExceptionClear(env); return 0; }
    return (*env)->GetLongField(env, obj, f);
}

static void setf(JNIEnv *env, jobject obj, const char *name, jlong v)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "J");
    (*env)->DeleteLocalRef(env, c);
    if (!f) { (*env)->ExceptionClear(env); return; }
    (*env)->SetLongField(env, obj, f, v);
}

static Session *get_session(JNIEnv *env, jobject self)
{
    Session *s = (Session *)(intptr_t)getf(env, self, "h_ctx");
    return live_has(s) ? s : NULL;
}

static Outline *get_outline(JNIEnv *env, jobject self)
{
    Outline *o = (Outline *)(intptr_t)getf(env, self, "h_outline");
    return live_has(o) ? o : NULL;
}

static Session *need_session(JNIEnv *env, jobject self, Err *e)
{
    Session *s = get_session(env, self);
    if (!s) seterr(e, RC_NOT_LOGGED, "Not logged in to the OLAP server");
    return s;
}

static Outline *need_outline(JNIEnv *env, jobject self, Err *e)
{
    Outline *o = get_outline(env, self);
    if (!o) seterr(e, RC_NO_OUTLINE, "No outline is open");
    return o;
}

static Outline *need_active(JNIEnv *env, jobject self, Err *e)
{
    Session *s = need_session(env, self, e);
    if (s && !s->active) seterr(e, RC_NO_ACTIVE, "No active database (SetActive first)");
    return s ? s->active : NULL;
}

static int hidx(Outline *o, jlong h, Err *e)
{
    if (!o) return -1;
    if (h < 1 || h > o->n) { seterr(e, RC_BAD_HANDLE, "Invalid member handle %lld", (long long)h); return -1; }
    return (int)(h - 1);
}

static void free_session(Session *s)
{
    if (!s) return;
    live_del(s);
    if (s->active) { live_del(s->active); free_outline(s->active); }
    buf_free(&s->script);
    free(s->out);
    free(s);
}

static void throw_err(JNIEnv *env, Err *e, const char *where)
{
    jclass c;
    jmethodID ctor;
    jobject ex;
    jstring msg, txt;
    if (!e->rc || (*env)->ExceptionCheck(env)) return;
    c = (*env)->FindClass(env, EXC_CLASS);
    if (!c) return;
    ctor = (*env)->GetMethodID(env, c, "<init>",
                               "(IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (!ctor) return;
    msg = (*env)->NewStringUTF(env, e->msg);
    txt = (*env)->NewStringUTF(env, where);
    ex = (*env)->NewObject(env, c, ctor, (jint)e->rc, (jint)2, (jint)e->rc, msg, NULL, txt);
    if (ex) (*env)->Throw(env, (jthrowable)ex);
}

static char *jstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jstring mkstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static jobjectArray mkstrarr(JNIEnv *env, char **v, int n)
{
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, sc, NULL);
    int i;
    for (i = 0; a && i < n; i++) {
        jstring s = mkstr(env, v[i]);
        (*env)->SetObjectArrayElement(env, a, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

static jlongArray mklongarr(JNIEnv *env, const jlong *v, int n)
{
    jlongArray a = (*env)->NewLongArray(env, n);
    if (a) (*env)->SetLongArrayRegion(env, a, 0, n, v);
    return a;
}

static char **jstrarr(JNIEnv *env, jobjectArray a, int *n)
{
    char **v;
    int i;
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    v = calloc(*n + 1, sizeof *v);
    for (i = 0; i < *n; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, a, i);
        v[i] = jstr(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return v;
}

#define JF(ret, name) JNIEXPORT ret JNICALL Java_com_ibm_olap_miner_OMJniOlapApi_##name

/* ------------------------------------------------------------------ environment and login */

static jlong g_inst_token;

JF(void, Init)(JNIEnv *env, jobject self)
{
    LOCK;
    if (!getf(env, self, "h_inst")) setf(env, self, "h_inst", ++g_inst_token);
    UNLOCK;
}

JF(void, Term)(JNIEnv *env, jobject self)
{
    LOCK;
    Session *s = get_session(env, self);
    Outline *o = get_outline(env, self);
    if (o) { live_del(o); free_outline(o); setf(env, self, "h_outline", 0); }
    if (s) { free_session(s); setf(env, self, "h_ctx", 0); }
    setf(env, self, "h_inst", 0);
    UNLOCK;
}

JF(void, Login)(JNIEnv *env, jobject self, jstring jserver, jstring juser, jstring jpw)
{
    Err e = {0};
    char *user = jstr(env, juser), *pw = jstr(env, jpw), real[256];
    const char *home;
    int r;
    (void)jserver;                              /* no network: the server name is not looked up */
    LOCK;
    if (!getf(env, self, "h_inst")) seterr(&e, RC_NOT_INIT, "The API is not initialized (Init)");
    else if (need_home(&home, &e)) {
        r = user_lookup(home, user, real, sizeof real, NULL);
        if (r < 0) seterr(&e, RC_NO_HOME, "OLAP stand-in: no users file in %s", home);
        else if (r == 0) seterr(&e, RC_NO_USER, "User %s does not exist", user ? user : "(null)");
        else if (strcmp(real, pw ? pw : "")) seterr(&e, RC_WRONG_PW, "Invalid password for user %s", user);
        else {
            Session *old = get_session(env, self), *s = calloc(1, sizeof *s);
            if (old) free_session(old);
            snprintf(s->user, sizeof s->user, "%s", user);
            live_add(s);
            setf(env, self, "h_ctx", (jlong)(intptr_t)s);
        }
    }
    UNLOCK;
    free(user); free(pw);
    throw_err(env, &e, "Login");
}

JF(void, Logout)(JNIEnv *env, jobject self)
{
    LOCK;
    Session *s = get_session(env, self);
    if (s) free_session(s);
    setf(env, self, "h_ctx", 0);
    UNLOCK;
}

JF(void, Connect)(JNIEnv *env, jobject self, jstring server, jstring user)
{
    (void)env; (void)self; (void)server; (void)user;
}

JF(void, Disconnect)(JNIEnv *env, jobject self) { (void)env; (void)self; }

JF(jstring, GetEnv)(JNIEnv *env, jclass cls, jstring jvar)
{
    char *var = jstr(env, jvar);
    const char *v = var ? getenv(var) : NULL;
    jstring r = mkstr(env, v);
    (void)cls;
    free(var);
    return r;
}

JF(jint, GetDbAccessRead)(JNIEnv *env, jclass c) { (void)env; (void)c; return 1; }
JF(jint, GetDbAccessWrite)(JNIEnv *env, jclass c) { (void)env; (void)c; return 2; }
JF(jint, GetDbAccessLoad)(JNIEnv *env, jclass c) { (void)env; (void)c; return 2; }
JF(jint, GetDbAccessCalc)(JNIEnv *env, jclass c) { (void)env; (void)c; return 3; }
JF(jint, GetDbAccessDesign)(JNIEnv *env, jclass c) { (void)env; (void)c; return 4; }

static jstring setting(JNIEnv *env, const char *key)
{
    const char *home = home_dir();
    char path[PATH_MAX], *all, *pos, *l, *f[MAXF], *r = NULL;
    jstring js;
    if (!home) return NULL;
    LOCK;
    snprintf(path, sizeof path, "%s/settings", home);
    all = read_file(path);
    pos = all;
    while (all && !r && (l = next_line(&pos)))
        if (is_record(l) && split_tabs(l, f) >= 2 && !strcasecmp(f[0], key) && *f[1]) r = strdup(f[1]);
    free(all);
    UNLOCK;
    js = mkstr(env, r);
    free(r);
    return js;
}

JF(jstring, GetExcelPath)(JNIEnv *env, jclass c) { (void)c; return setting(env, "excel"); }
JF(jstring, GetLotusPath)(JNIEnv *env, jclass c) { (void)c; return setting(env, "lotus"); }
JF(jstring, GetDefaultBrowser)(JNIEnv *env, jclass c) { (void)c; return setting(env, "browser"); }

JF(jboolean, IsSupervisor)(JNIEnv *env, jobject self, jstring juser)
{
    Err e = {0};
    const char *home;
    char *user = jstr(env, juser);
    int r = 0;
    (void)self;
    LOCK;
    if (need_home(&home, &e)) r = is_super(home, user);
    UNLOCK;
    free(user);
    throw_err(env, &e, "IsSupervisor");
    return r ? JNI_TRUE : JNI_FALSE;
}

/* access level of user on app/db; -1 with e set when the app or db does not exist */
static int db_access(JNIEnv *env, jstring juser, jstring japp, jstring jdb, Err *e)
{
    char *user = jstr(env, juser), *app = jstr(env, japp), *db = jstr(env, jdb);
    char dir[PATH_MAX], a[256], d[256];
    const char *home;
    int r = -1;
    LOCK;
    if (need_home(&home, e) && resolve_db(home, app, db, dir, a, d, e)) r = access_level(home, user, a, d);
    UNLOCK;
    free(user); free(app); free(db);
    return r;
}

JF(jboolean, GetDatabaseReadAccess)(JNIEnv *env, jobject self, jstring u, jstring a, jstring d)
{
    Err e = {0};
    int r = db_access(env, u, a, d, &e);
    (void)self;
    throw_err(env, &e, "GetDatabaseReadAccess");
    return r >= 1 ? JNI_TRUE : JNI_FALSE;
}

JF(jboolean, GetDatabaseWriteAccess)(JNIEnv *env, jobject self, jstring u, jstring a, jstring d)
{
    Err e = {0};
    int r = db_access(env, u, a, d, &e);
    (void)self;
    throw_err(env, &e, "GetDatabaseWriteAccess");
    return r >= 2 ? JNI_TRUE : JNI_FALSE;
}

JF(jint, GetDatabaseAccess)(JNIEnv *env, jobject self, jstring u, jstring a, jstring d)
{
    Err e = {0};
    int r = db_access(env, u, a, d, &e);
    (void)self;
    throw_err(env, &e, "GetDatabaseAccess");
    return r < 0 ? 0 : r;
}

/* ------------------------------------------------------------------ applications and databases */

JF(jobjectArray, ListApplications)(JNIEnv *env, jobject self)
{
    Err e = {0};
    const char *home;
    char **v = NULL;
    int n = 0, i, k = 0;
    jobjectArray r = NULL;
    LOCK;
    if (need_home(&home, &e)) {
        Session *s = get_session(env, self);
        n = list_dirs(home, &v);
        for (i = 0; i < n; i++) {
            if (!s || app_level(home, s->user, v[i]) > 0) v[k++] = v[i];
            else free(v[i]);
        }
        r = mkstrarr(env, v, k);
        free_list(v, k);
    }
    UNLOCK;
    throw_err(env, &e, "ListApplications");
    return r;
}

JF(jobjectArray, ListDatabases)(JNIEnv *env, jobject self, jstring japp)
{
    Err e = {0};
    const char *home;
    char *app = jstr(env, japp), adir[PATH_MAX], a[256], **v = NULL;
    int n, i, k = 0;
    jobjectArray r = NULL;
    LOCK;
    if (need_home(&home, &e) && resolve_app(home, app, adir, a, &e)) {
        Session *s = get_session(env, self);
        n = list_dirs(adir, &v);
        for (i = 0; i < n; i++) {
            if (!s || access_level(home, s->user, a, v[i]) > 0) v[k++] = v[i];
            else free(v[i]);
        }
        r = mkstrarr(env, v, k);
        free_list(v, k);
    }
    UNLOCK;
    free(app);
    throw_err(env, &e, "ListDatabases");
    return r;
}

JF(jstring, GetApplicationDesc)(JNIEnv *env, jobject self, jstring japp)
{
    Err e = {0};
    const char *home;
    char *app = jstr(env, japp), adir[PATH_MAX], path[PATH_MAX + 16], *t = NULL;
    jstring r = NULL;
    (void)self;
    LOCK;
    if (need_home(&home, &e) && resolve_app(home, app, adir, NULL, &e)) {
        snprintf(path, sizeof path, "%s/description", adir);
        t = first_text(path);
        r = mkstr(env, t);
    }
    UNLOCK;
    free(app); free(t);
    throw_err(env, &e, "GetApplicationDesc");
    return r;
}

JF(jstring, GetDatabaseDesc)(JNIEnv *env, jobject self, jstring japp, jstring jdb)
{
    Err e = {0};
    const char *home;
    char *app = jstr(env, japp), *db = jstr(env, jdb), dir[PATH_MAX], path[PATH_MAX + 16], a[256], d[256], *t = NULL;
    jstring r = NULL;
    (void)self;
    LOCK;
    if (need_home(&home, &e) && resolve_db(home, app, db, dir, a, d, &e)) {
        snprintf(path, sizeof path, "%s/description", dir);
        t = first_text(path);
        r = mkstr(env, t);
    }
    UNLOCK;
    free(app); free(db); free(t);
    throw_err(env, &e, "GetDatabaseDesc");
    return r;
}

JF(void, SetActive)(JNIEnv *env, jobject self, jstring japp, jstring jdb)
{
    Err e = {0};
    char *app = jstr(env, japp), *db = jstr(env, jdb);
    LOCK;
    Session *s = need_session(env, self, &e);
    if (s) {
        Outline *o = load_outline(app, db, &e);
        if (o) {
            if (s->active) { live_del(s->active); free_outline(s->active); }
            s->active = o;
            live_add(o);
        }
    }
    UNLOCK;
    free(app); free(db);
    throw_err(env, &e, "SetActive");
}

/* ------------------------------------------------------------------ outline traversal */

JF(void, OpenOutline)(JNIEnv *env, jobject self, jstring japp, jstring jdb)
{
    Err e = {0};
    char *app = jstr(env, japp), *db = jstr(env, jdb);
    LOCK;
    Outline *o = load_outline(app, db, &e), *old = get_outline(env, self);
    if (o) {
        if (old) { live_del(old); free_outline(old); }
        live_add(o);
        setf(env, self, "h_outline", (jlong)(intptr_t)o);
    }
    UNLOCK;
    free(app); free(db);
    throw_err(env, &e, "OpenOutline");
}

JF(void, CloseOutline)(JNIEnv *env, jobject self)
{
    LOCK;
    Outline *o = get_outline(env, self);
    if (o) { live_del(o); free_outline(o); }
    setf(env, self, "h_outline", 0);
    UNLOCK;
}

JF(jlong, GetFirstMember)(JNIEnv *env, jobject self)
{
    Err e = {0};
    jlong r = 0;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o && o->n) r = 1;
    UNLOCK;
    throw_err(env, &e, "GetFirstMember");
    return r;
}

enum { NAV_CHILD, NAV_SIBLING, NAV_NEXT, NAV_SHARED, NAV_DIM };

static jlong navigate(JNIEnv *env, jobject self, jlong h, int what, const char *where)
{
    Err e = {0};
    jlong r = 0;
    int i, j;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o && h != 0 && (i = hidx(o, h, &e)) >= 0) {
        Member *m = &o->m[i];
        switch (what) {
        case NAV_CHILD: r = m->first_child + 1; break;
        case NAV_SIBLING: r = m->next_sibling + 1; break;
        case NAV_NEXT: r = i + 1 < o->n ? i + 2 : 0; break;
        case NAV_DIM: r = m->dim + 1; break;
        case NAV_SHARED:
            for (j = i + 1; j < o->n && !r; j++)
                if (o->m[j].base == m->base) r = j + 1;
            break;
        }
    }
    UNLOCK;
    throw_err(env, &e, where);
    return r;
}

JF(jlong, GetFirstChild)(JNIEnv *env, jobject self, jlong h) { return navigate(env, self, h, NAV_CHILD, "GetFirstChild"); }
JF(jlong, GetNextSibling)(JNIEnv *env, jobject self, jlong h) { return navigate(env, self, h, NAV_SIBLING, "GetNextSibling"); }
JF(jlong, GetNextNode)(JNIEnv *env, jobject self, jlong h) { return navigate(env, self, h, NAV_NEXT, "GetNextNode"); }
JF(jlong, GetNextSharedMember)(JNIEnv *env, jobject self, jlong h) { return navigate(env, self, h, NAV_SHARED, "GetNextSharedMember"); }
JF(jlong, GetMemberDimensionfromHandle)(JNIEnv *env, jobject self, jlong h) { return navigate(env, self, h, NAV_DIM, "GetMemberDimensionfromHandle"); }

enum { INF_DIMTYPE, INF_STORAGE, INF_DIMSTORAGE, INF_LEVEL };

static jint member_info(JNIEnv *env, jobject self, jlong h, int what, const char *where)
{
    Err e = {0};
    jint r = 0;
    int i;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if ((i = hidx(o, h, &e)) >= 0) {
        Member *m = &o->m[i];
        r = what == INF_DIMTYPE ? m->category : what == INF_STORAGE ? m->storage :
            what == INF_DIMSTORAGE ? (m->dense ? 0 : 1) : m->level;
    }
    UNLOCK;
    throw_err(env, &e, where);
    return r;
}

JF(jint, GetDimensionType)(JNIEnv *env, jobject self, jlong h) { return member_info(env, self, h, INF_DIMTYPE, "GetDimensionType"); }
JF(jint, GetDataStorage)(JNIEnv *env, jobject self, jlong h) { return member_info(env, self, h, INF_STORAGE, "GetDataStorage"); }
JF(jint, GetDimensionStorageType)(JNIEnv *env, jobject self, jlong h) { return member_info(env, self, h, INF_DIMSTORAGE, "GetDimensionStorageType"); }
JF(jint, GetMemberLevelfromHandle)(JNIEnv *env, jobject self, jlong h) { return member_info(env, self, h, INF_LEVEL, "GetMemberLevelfromHandle"); }

static jstring member_text(JNIEnv *env, jobject self, jlong h, int alias, const char *where)
{
    Err e = {0};
    jstring r = NULL;
    int i;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o && h != 0 && (i = hidx(o, h, &e)) >= 0) r = mkstr(env, alias ? o->m[i].alias : o->m[i].name);
    UNLOCK;
    throw_err(env, &e, where);
    return r;
}

JF(jstring, GetMemberNamefromHandle)(JNIEnv *env, jobject self, jlong h) { return member_text(env, self, h, 0, "GetMemberNamefromHandle"); }
JF(jstring, GetMemberAliasfromHandle)(JNIEnv *env, jobject self, jlong h) { return member_text(env, self, h, 1, "GetMemberAliasfromHandle"); }

JF(jlong, GetMemberHandlefromName)(JNIEnv *env, jobject self, jstring jname)
{
    Err e = {0};
    char *name = jstr(env, jname);
    jlong r = 0;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o) r = find_member(o, name) + 1;
    UNLOCK;
    free(name);
    throw_err(env, &e, "GetMemberHandlefromName");
    return r;
}

/* flag 1-3 whole text, 4-6 part of it, ignoring case; 1/4 names, 2/5 aliases, 3/6 either */
static int text_match(const char *s, const char *t, int whole)
{
    if (!s || !t) return 0;
    return whole ? !strcasecmp(s, t) : strcasestr(s, t) != NULL;
}

static int search_match(Member *m, const char *t, int flag)
{
    int whole = flag <= 3, kind = (flag - 1) % 3;
    if (flag < 1 || flag > 6) return 0;
    return (kind != 1 && text_match(m->name, t, whole)) || (kind != 0 && text_match(m->alias, t, whole));
}

JF(jlongArray, SearchAndGetPath)(JNIEnv *env, jobject self, jlong h, jstring jtext, jint flag)
{
    Err e = {0};
    char *t = jstr(env, jtext);
    jlongArray r = NULL;
    int i, j, k, n;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o && h != 0 && t && (i = hidx(o, h, &e)) >= 0) {
        for (; i < o->n; i++) if (search_match(&o->m[i], t, flag)) break;
        if (i < o->n) {
            jlong path[256];
            n = o->m[i].depth + 1;
            for (j = i, k = n - 1; j >= 0 && k >= 0; j = o->m[j].parent, k--) path[k] = j + 1;
            r = mklongarr(env, path, n);
        }
    }
    UNLOCK;
    free(t);
    throw_err(env, &e, "SearchAndGetPath");
    return r;
}

JF(jlong, SearchAndGetHandle)(JNIEnv *env, jobject self, jlong h, jstring jtext, jint flag)
{
    Err e = {0};
    char *t = jstr(env, jtext);
    jlong r = 0;
    int i, j;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o && h != 0 && t && (i = hidx(o, h, &e)) >= 0)
        for (j = i; j < o->m[i].end && !r; j++)
            if (search_match(&o->m[j], t, flag)) r = j + 1;
    UNLOCK;
    free(t);
    throw_err(env, &e, "SearchAndGetHandle");
    return r;
}

JF(jlongArray, GetNonAdditiveNodes)(JNIEnv *env, jobject self, jlong h)
{
    Err e = {0};
    jlongArray r = NULL;
    int i, j, n = 0;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o && h != 0 && (i = hidx(o, h, &e)) >= 0) {
        jlong *v = malloc((o->m[i].end - i) * sizeof *v);
        for (j = i + 1; j < o->m[i].end; j++)
            if (o->m[j].consol != 0 && o->m[j].consol != 5) v[n++] = j + 1;
        if (n) r = mklongarr(env, v, n);
        free(v);
    }
    UNLOCK;
    throw_err(env, &e, "GetNonAdditiveNodes");
    return r;
}

JF(jstring, GetUniqueParent)(JNIEnv *env, jobject self, jstring jsubject, jstring jmember)
{
    Err e = {0};
    char *subj = jstr(env, jsubject), *mem = jstr(env, jmember);
    jstring r = NULL;
    int s, m, j;
    LOCK;
    Outline *o = need_outline(env, self, &e);
    if (o && (s = find_member(o, subj)) >= 0 && (m = find_member(o, mem)) >= 0) {
        for (j = s; j < o->m[s].end; j++)
            if (o->m[j].base == o->m[m].base) {
                if (o->m[j].parent >= 0) r = mkstr(env, o->m[o->m[j].parent].name);
                break;
            }
    }
    UNLOCK;
    free(subj); free(mem);
    throw_err(env, &e, "GetUniqueParent");
    return r;
}

static int any_below(Outline *o, int i, int what)
{
    int j;
    for (j = i + 1; j < o->m[i].end; j++) {
        Member *m = &o->m[j];
        if (what == 0 && m->consol != 0 && m->consol != 5) return 1;
        if (what == 1 && m->storage == 2) return 1;
        if (what == 2 && m->formula) return 1;
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_ibm_olap_miner_OMJniOlapMember_initMember(JNIEnv *env, jobject self, jobject api, jlong h)
{
    Err e = {0};
    int i;
    LOCK;
    Outline *o = api ? need_outline(env, api, &e) : NULL;
    if (!api) seterr(&e, RC_BAD_ARG, "initMember: no API object");
    if ((i = hidx(o, h, &e)) >= 0) {
        Member *m = &o->m[i];
        jclass c = (*env)->GetObjectClass(env, self);
        jstring s;
#define SETS(f, v) s = mkstr(env, v); (*env)->SetObjectField(env, self, (*env)->GetFieldID(env, c, f, "Ljava/lang/String;"), s); (*env)->DeleteLocalRef(env, s)
#define SETI(f, v) (*env)->SetIntField(env, self, (*env)->GetFieldID(env, c, f, "I"), (jint)(v))
#define SETZ(f, v) (*env)->SetBooleanField(env, self, (*env)->GetFieldID(env, c, f, "Z"), (v) ? JNI_TRUE : JNI_FALSE)
        SETS("member_name", m->name);
        SETS("alias", m->alias);
        SETS("formula", m->formula);
        SETI("level", m->level);
        SETI("generation", m->depth + 1);
        SETI("data_storage", m->storage);
        SETI("dimension_storage", m->category);
        SETI("consolidation", m->consol);
        SETI("attribute_data_type", m->category == 6 ? 10 : 0);
        SETZ("hasNonAddNoConDescendant", any_below(o, i, 0));
        SETZ("hasLabelOnlyDescendant", any_below(o, i, 1));
        SETZ("hasFormulaDescendant", any_below(o, i, 2));
        (*env)->DeleteLocalRef(env, c);
    }
    UNLOCK;
    throw_err(env, &e, "initMember");
}

/* ------------------------------------------------------------------ cell notes (LROs) */

static void esc_put(Buf *b, const char *s)
{
    for (; *s; s++) {
        switch (*s) {
        case '\\': buf_puts(b, "\\\\"); break;
        case '\t': buf_puts(b, "\\t"); break;
        case '\n': buf_puts(b, "\\n"); break;
        case '\r': buf_puts(b, "\\r"); break;
        default: buf_put(b, s, 1);
        }
    }
}

static char *unesc(const char *s)
{
    char *r = malloc(strlen(s) + 1), *p = r;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *p++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
        } else *p++ = *s;
    }
    *p = 0;
    return r;
}

/* the cell's member names in outline dimension order; a dimension left out is its top member */
static int norm_cell(Outline *o, char **names, int n, const char **cell, Err *e)
{
    int d, i, k;
    for (d = 0; d < o->ndims; d++) cell[d] = NULL;
    for (i = 0; i < n; i++) {
        if (!names[i] || !*names[i]) continue;
        if ((k = find_member(o, names[i])) < 0) {
            seterr(e, RC_NO_MEMBER, "Member %s does not exist in %s/%s", names[i], o->app, o->db);
            return 0;
        }
        d = o->m[k].dimno;
        if (cell[d] && strcasecmp(cell[d], o->m[k].name)) {
            seterr(e, RC_BAD_ARG, "Two members of dimension %s in one cell", o->m[o->dims[d]].name);
            return 0;
        }
        cell[d] = o->m[k].name;
    }
    for (d = 0; d < o->ndims; d++) if (!cell[d]) cell[d] = o->m[o->dims[d]].name;
    return 1;
}

typedef struct { char *text; char *f[MAXF]; int nf; int note; } NoteLine;

/* reads the notes file (fd open and locked); lines keep their order, comments included */
static NoteLine *read_notes(int fd, int *cnt)
{
    Buf b = {0};
    char tmp[8192], *pos, *l;
    ssize_t k;
    int n = 0, cap = 16;
    NoteLine *v = malloc(cap * sizeof *v);
    buf_put(&b, "", 0);
    lseek(fd, 0, SEEK_SET);
    while ((k = read(fd, tmp, sizeof tmp)) > 0) buf_put(&b, tmp, (size_t)k);
    pos = b.p;
    while ((l = next_line(&pos))) {
        if (n == cap) v = realloc(v, (cap *= 2) * sizeof *v);
        v[n].text = strdup(l);
        v[n].nf = 0;
        v[n].note = is_record(l);
        if (v[n].note) {
            v[n].nf = split_tabs(strdup(l), v[n].f);
        }
        n++;
    }
    buf_free(&b);
    *cnt = n;
    return v;
}

static void free_notes(NoteLine *v, int n)
{
    int i;
    for (i = 0; i < n; i++) { free(v[i].text); if (v[i].nf) free(v[i].f[0]); }
    free(v);
}

static int note_is_cell(NoteLine *l, Outline *o, const char **cell)
{
    int d;
    if (!l->note || l->nf != o->ndims + 1) return 0;
    for (d = 0; d < o->ndims; d++) if (strcasecmp(l->f[d], cell[d])) return 0;
    return 1;
}

static int write_notes(int fd, NoteLine *v, int n, int skip)
{
    Buf b = {0};
    int i, ok;
    for (i = 0; i < n; i++) {
        if (i == skip) continue;
        buf_puts(&b, v[i].text);
        buf_puts(&b, "\n");
    }
    ok = lseek(fd, 0, SEEK_SET) == 0 && ftruncate(fd, 0) == 0 &&
         (b.n == 0 || write(fd, b.p, b.n) == (ssize_t)b.n);
    buf_free(&b);
    return ok;
}

/* mode 0 read, 1 read and write, 2 also create; -1 without error when there is no file yet */
static int open_notes(Outline *o, int mode, Err *e)
{
    char path[PATH_MAX + 8];
    int fd;
    snprintf(path, sizeof path, "%s/lro", o->dir);
    fd = open(path, mode == 2 ? O_RDWR | O_CREAT : mode ? O_RDWR : O_RDONLY, 0644);
    if (fd < 0) {
        if (mode == 2 || errno != ENOENT)
            seterr(e, RC_LRO_WRITE, "Cell notes of %s/%s cannot be opened: %s", o->app, o->db, strerror(errno));
        return -1;
    }
    flock(fd, mode ? LOCK_EX : LOCK_SH);
    return fd;
}

enum { LRO_ADD, LRO_DEL_TEXT, LRO_DEL_INDEX, LRO_GET };

/* one function for the four cell-note calls that name a cell */
static jobjectArray lro_cell_op(JNIEnv *env, jobject self, jobjectArray jcells, jstring jtext, int index, int op, const char *where)
{
    Err e = {0};
    int n, i, k, cnt = 0, d, fd, hit = -1, seen = 0;
    char **names = jstrarr(env, jcells, &n), *text = jstr(env, jtext);
    const char *cell[MAXDIMS];
    jobjectArray r = NULL;
    LOCK;
    Outline *o = need_active(env, self, &e);
    if (o && !jcells) seterr(&e, RC_BAD_ARG, "%s: no cell given", where);
    if (o && !e.rc && norm_cell(o, names, n, cell, &e) && (fd = open_notes(o, op == LRO_ADD ? 2 : op != LRO_GET, &e)) >= 0) {
        NoteLine *v = read_notes(fd, &cnt);
        if (op == LRO_ADD) {
            Buf b = {0};
            if (cnt == 0) buf_puts(&b, "# OLAP stand-in data: cell notes (LROs) written by SetLRO\n");
            for (i = 0; i < cnt; i++) { buf_puts(&b, v[i].text); buf_puts(&b, "\n"); }
            for (d = 0; d < o->ndims; d++) { buf_puts(&b, cell[d]); buf_puts(&b, "\t"); }
            esc_put(&b, text ? text : "");
            buf_puts(&b, "\n");
            if (lseek(fd, 0, SEEK_SET) != 0 || ftruncate(fd, 0) != 0 || write(fd, b.p, b.n) != (ssize_t)b.n)
                seterr(&e, RC_LRO_WRITE, "Cell notes of %s/%s cannot be written", o->app, o->db);
            buf_free(&b);
        } else {
            char **found = calloc(cnt + 1, sizeof *found);
            for (i = 0; i < cnt; i++) {
                char *t;
                if (!note_is_cell(&v[i], o, cell)) continue;
                t = unesc(v[i].f[o->ndims]);
                if (op == LRO_GET) found[seen] = t;
                else {
                    if (hit < 0 && ((op == LRO_DEL_TEXT && text && !strcmp(t, text)) ||
                                    (op == LRO_DEL_INDEX && seen == index))) hit = i;
                    free(t);
                }
                seen++;
            }
            if (op == LRO_GET) r = mkstrarr(env, found, seen);
            else if (hit >= 0) {
                if (!write_notes(fd, v, cnt, hit))
                    seterr(&e, RC_LRO_WRITE, "Cell notes of %s/%s cannot be written", o->app, o->db);
            } else if (op == LRO_DEL_INDEX)
                seterr(&e, RC_NO_NOTE, "The cell has no note number %d", index);
            for (k = 0; op == LRO_GET && k < seen; k++) free(found[k]);
            free(found);
        }
        free_notes(v, cnt);
        close(fd);
    } else if (o && !e.rc && op == LRO_GET) r = mkstrarr(env, NULL, 0);
    else if (o && !e.rc && op == LRO_DEL_INDEX) seterr(&e, RC_NO_NOTE, "The cell has no note number %d", index);
    UNLOCK;
    free_list(names, n);
    free(text);
    throw_err(env, &e, where);
    return r;
}

JF(void, SetLRO)(JNIEnv *env, jobject self, jobjectArray cells, jstring text)
{
    lro_cell_op(env, self, cells, text, 0, LRO_ADD, "SetLRO");
}

JF(jobjectArray, GetLROStrings)(JNIEnv *env, jobject self, jobjectArray cells)
{
    return lro_cell_op(env, self, cells, NULL, 0, LRO_GET, "GetLROStrings");
}

JF(void, DelLRO)(JNIEnv *env, jobject self, jobjectArray cells, jint index)
{
    lro_cell_op(env, self, cells, NULL, index, LRO_DEL_INDEX, "DelLRO");
}

JF(void, DelLROByContent)(JNIEnv *env, jobject self, jobjectArray cells, jstring text)
{
    lro_cell_op(env, self, cells, text, 0, LRO_DEL_TEXT, "DelLROByContent");
}

JF(jobjectArray, ListAllLROCells)(JNIEnv *env, jobject self)
{
    Err e = {0};
    int cnt = 0, i, k = 0, d, fd;
    jobjectArray r = NULL;
    LOCK;
    Outline *o = need_active(env, self, &e);
    if (o) {
        jclass sa = (*env)->FindClass(env, "[Ljava/lang/String;");
        NoteLine *v = NULL;
        if ((fd = open_notes(o, 0, &e)) >= 0) { v = read_notes(fd, &cnt); close(fd); }
        for (i = 0; i < cnt; i++) if (v[i].note && v[i].nf == o->ndims + 1) k++;
        if (!e.rc && sa && (r = (*env)->NewObjectArray(env, k, sa, NULL))) {
            for (i = 0, k = 0; i < cnt; i++) {
                char *row[MAXDIMS + 1];
                jobjectArray ra;
                if (!v[i].note || v[i].nf != o->ndims + 1) continue;
                for (d = 0; d < o->ndims; d++) row[d] = v[i].f[d];
                row[o->ndims] = unesc(v[i].f[o->ndims]);
                ra = mkstrarr(env, row, o->ndims + 1);
                (*env)->SetObjectArrayElement(env, r, k++, ra);
                (*env)->DeleteLocalRef(env, ra);
                free(row[o->ndims]);
            }
        }
        if (v) free_notes(v, cnt);
    }
    UNLOCK;
    throw_err(env, &e, "ListAllLROCells");
    return r;
}

/* ------------------------------------------------------------------ report scripts */

typedef struct {
    Outline *o;
    const char *s;
    size_t i, n;
    int dim;                                   /* dimension of the LINK being parsed */
    Err *e;
} Parser;

static void p_ws(Parser *p) { while (p->i < p->n && isspace((unsigned char)p->s[p->i])) p->i++; }

static int p_word(Parser *p, char *w, size_t wsz)
{
    size_t k = 0;
    p_ws(p);
    while (p->i < p->n && (isalnum((unsigned char)p->s[p->i]) || p->s[p->i] == '_')) {
        if (k + 1 < wsz) w[k++] = p->s[p->i];
        p->i++;
    }
    w[k] = 0;
    return k > 0;
}

/* keyword ahead (AND/OR/NOT), consumed when it matches */
static int p_kw(Parser *p, const char *kw)
{
    size_t k = strlen(kw), save;
    p_ws(p);
    save = p->i;
    if (p->i + k <= p->n && !strncasecmp(p->s + p->i, kw, k) &&
        (p->i + k == p->n || !(isalnum((unsigned char)p->s[p->i + k]) || p->s[p->i + k] == '_'))) {
        p->i += k;
        return 1;
    }
    p->i = save;
    return 0;
}

static int p_char(Parser *p, char c)
{
    p_ws(p);
    if (p->i < p->n && p->s[p->i] == c) { p->i++; return 1; }
    seterr(p->e, RC_REPORT, "Report script: '%c' expected near \"%.30s\"", c, p->s + (p->i < p->n ? p->i : p->n));
    return 0;
}

/* a quoted name, or a bare one up to a space or one of the stop characters */
static char *p_name(Parser *p, const char *stop)
{
    size_t st;
    p_ws(p);
    if (p->i < p->n && p->s[p->i] == '"') {
        st = ++p->i;
        while (p->i < p->n && p->s[p->i] != '"') p->i++;
        if (p->i >= p->n) { seterr(p->e, RC_REPORT, "Report script: unterminated quote"); return NULL; }
        p->i++;
        return strndup(p->s + st, p->i - st - 1);
    }
    st = p->i;
    while (p->i < p->n && !isspace((unsigned char)p->s[p->i]) && !strchr(stop, p->s[p->i])) p->i++;
    if (p->i == st) { seterr(p->e, RC_REPORT, "Report script: member name expected"); return NULL; }
    return strndup(p->s + st, p->i - st);
}

static int p_member(Parser *p, const char *name)
{
    int k = find_member(p->o, name);
    if (k < 0) { seterr(p->e, RC_REPORT, "Report script: unknown member [%s]", name); return -1; }
    if (p->dim < 0) p->dim = p->o->m[k].dimno;
    else if (p->dim != p->o->m[k].dimno) {
        seterr(p->e, RC_REPORT, "Report script: member [%s] is not in dimension %s", name, p->o->m[p->o->dims[p->dim]].name);
        return -1;
    }
    return k;
}

static int p_or(Parser *p, unsigned char *set);

static int p_primary(Parser *p, unsigned char *set)
{
    char fn[64], *name;
    int k, j;
    Outline *o = p->o;
    p_ws(p);
    if (p->i < p->n && p->s[p->i] == '(') {
        p->i++;
        return p_or(p, set) && p_char(p, ')');
    }
    if (!p_char(p, '<') || !p_word(p, fn, sizeof fn) || !p_char(p, '(')) {
        seterr(p->e, RC_REPORT, "Report script: selection function expected");
        return 0;
    }
    if (!(name = p_name(p, ")"))) return 0;
    k = p_member(p, name);
    free(name);
    if (k < 0 || !p_char(p, ')')) return 0;
    Member *m = &o->m[k];
    memset(set, 0, o->n);
    if (!strcasecmp(fn, "IDESCENDANTS") || !strcasecmp(fn, "IDESCENDANT"))
        for (j = k; j < m->end; j++) set[j] = 1;
    else if (!strcasecmp(fn, "DESCENDANTS"))
        for (j = k + 1; j < m->end; j++) set[j] = 1;
    else if (!strcasecmp(fn, "CHILDREN"))
        for (j = m->first_child; j >= 0; j = o->m[j].next_sibling) set[j] = 1;
    else if (!strcasecmp(fn, "ALLSIBLINGS")) {
        if (m->parent < 0) set[k] = 1;
        else for (j = o->m[m->parent].first_child; j >= 0; j = o->m[j].next_sibling) set[j] = 1;
    } else if (!strcasecmp(fn, "ONSAMELEVELAS")) {
        for (j = m->dim; j < o->m[m->dim].end; j++) if (o->m[j].level == m->level) set[j] = 1;
    } else {
        seterr(p->e, RC_REPORT, "Report script: <%s is not supported by the OLAP stand-in", fn);
        return 0;
    }
    return 1;
}

static int p_not(Parser *p, unsigned char *set)
{
    int j;
    if (!p_kw(p, "NOT")) return p_primary(p, set);
    if (!p_not(p, set)) return 0;
    Member *d = &p->o->m[p->o->dims[p->dim]];
    for (j = 0; j < p->o->n; j++) set[j] = (j >= p->o->dims[p->dim] && j < d->end) ? !set[j] : 0;
    return 1;
}

static int p_and(Parser *p, unsigned char *set)
{
    unsigned char *t;
    int j, ok = 1;
    if (!p_not(p, set)) return 0;
    t = malloc(p->o->n);
    while (ok && p_kw(p, "AND")) {
        if ((ok = p_not(p, t))) for (j = 0; j < p->o->n; j++) set[j] &= t[j];
    }
    free(t);
    return ok;
}

static int p_or(Parser *p, unsigned char *set)
{
    unsigned char *t;
    int j, ok = 1;
    if (!p_and(p, set)) return 0;
    t = malloc(p->o->n);
    while (ok && p_kw(p, "OR")) {
        if ((ok = p_and(p, t))) for (j = 0; j < p->o->n; j++) set[j] |= t[j];
    }
    free(t);
    return ok;
}

typedef struct {
    int decimals, commas, brackets, supmissing, altnames;
    char *missing;
} RepOpt;

static void p_options(Parser *p, RepOpt *ro)
{
    char w[64], *t;
    while (!p->e->rc) {
        p_ws(p);
        if (p->i >= p->n) { seterr(p->e, RC_REPORT, "Report script: '}' missing"); return; }
        if (p->s[p->i] == '}') { p->i++; return; }
        if (!p_word(p, w, sizeof w)) { p->i++; continue; }
        if (!strcasecmp(w, "SUPBRACKETS")) ro->brackets = 0;
        else if (!strcasecmp(w, "BRACKETS")) ro->brackets = 1;
        else if (!strcasecmp(w, "SUPCOMMAS")) ro->commas = 0;
        else if (!strcasecmp(w, "COMMAS")) ro->commas = 1;
        else if (!strcasecmp(w, "SUPMISSINGROWS")) ro->supmissing = 1;
        else if (!strcasecmp(w, "OUTALTNAMES")) ro->altnames = 1;
        else if (!strcasecmp(w, "OUTMBRNAMES")) ro->altnames = 0;
        else if (!strcasecmp(w, "DECIMAL")) {
            if (p_word(p, w, sizeof w)) ro->decimals = isdigit((unsigned char)w[0]) ? atoi(w) : -1;
        } else if (!strcasecmp(w, "MISSINGTEXT")) {
            if ((t = p_name(p, "}"))) { free(ro->missing); ro->missing = t; }
        }
        /* TABDELIMIT and anything else: output is always tab-delimited */
    }
}

static void put_value(Buf *b, double v, RepOpt *ro)
{
    char num[64], out[96], *dot, *q = out;
    int neg, k, len, i;
    if (ro->decimals < 0) {
        snprintf(num, sizeof num, "%.6f", fabs(v));
        dot = strchr(num, '.');
        for (k = (int)strlen(num) - 1; num[k] == '0'; k--) num[k] = 0;
        if (num[strlen(num) - 1] == '.') num[strlen(num) - 1] = 0;
    } else snprintf(num, sizeof num, "%.*f", ro->decimals > 15 ? 15 : ro->decimals, fabs(v));
    neg = v < 0 && strspn(num, "0.") != strlen(num);
    if (neg) *q++ = ro->brackets ? '(' : '-';
    dot = strchr(num, '.');
    len = dot ? (int)(dot - num) : (int)strlen(num);
    for (i = 0; i < len; i++) {
        *q++ = num[i];
        if (ro->commas && (len - i - 1) % 3 == 0 && i < len - 1) *q++ = ',';
    }
    strcpy(q, num + len);
    q += strlen(q);
    if (neg && ro->brackets) *q++ = ')';
    *q = 0;
    buf_puts(b, out);
}

/* runs a report script against the active database; output appended to out */
static void run_report(Outline *o, const char *script, Buf *out, Err *e)
{
    Parser p = { o, script, 0, strlen(script), -1, e };
    RepOpt ro = { 2, 1, 0, 0, 0, NULL };
    int page[MAXDIMS], d, j, c, rows = -1, cols = -1, cell[MAXDIMS];
    unsigned char *sel[MAXDIMS] = {0}, *t = malloc(o->n);
    char w[64], *name;
    Cube *cube;
    for (d = 0; d < o->ndims; d++) page[d] = o->dims[d];
    while (!e->rc) {
        p_ws(&p);
        if (p.i >= p.n || p.s[p.i] == '!') break;
        if (p.s[p.i] == '{') { p.i++; p_options(&p, &ro); continue; }
        if (p.s[p.i] == '<') {
            p.i++;
            if (!p_word(&p, w, sizeof w) || strcasecmp(w, "LINK")) {
                seterr(e, RC_REPORT, "Report script: <%s is not supported by the OLAP stand-in", w);
                break;
            }
            p.dim = -1;
            if (!p_char(&p, '(') || !p_or(&p, t) || !p_char(&p, ')')) break;
            if (!sel[p.dim]) sel[p.dim] = calloc(o->n, 1);
            for (j = 0; j < o->n; j++) sel[p.dim][j] |= t[j];
            if (p.dim != rows) { cols = rows; rows = p.dim; }
            continue;
        }
        if (!(name = p_name(&p, "{<!"))) break;
        if ((j = find_member(o, name)) < 0) seterr(e, RC_REPORT, "Report script: unknown member [%s]", name);
        else page[o->m[j].dimno] = j;
        free(name);
    }
    free(t);
    if (e->rc) goto done;
    /* a third report dimension and beyond: its first selected member */
    for (d = 0; d < o->ndims; d++)
        if (sel[d] && d != rows && d != cols)
            for (j = 0; j < o->n; j++) if (sel[d][j]) { page[d] = j; break; }
    cube = load_cube(o);
    {
        int first = 1;
        for (d = 0; d < o->ndims; d++) {
            if (d == rows || d == cols) continue;
            if (!first) buf_puts(out, "\t");
            buf_puts(out, shown(&o->m[page[d]], ro.altnames));
            first = 0;
        }
        buf_puts(out, "\n");
    }
    for (d = 0; d < o->ndims; d++) cell[d] = page[d];
    if (cols >= 0) {
        for (j = 0; j < o->n; j++)
            if (sel[cols][j]) { buf_puts(out, "\t"); buf_puts(out, shown(&o->m[j], ro.altnames)); }
        buf_puts(out, "\n");
    }
    if (rows < 0) {
        double v;
        if (eval_cell(o, cube, cell, &v)) put_value(out, v, &ro);
        else buf_puts(out, ro.missing ? ro.missing : "#Missing");
        buf_puts(out, "\n");
    } else {
        for (j = 0; j < o->n; j++) {
            Buf line = {0};
            int any = 0;
            double v;
            if (!sel[rows][j]) continue;
            cell[rows] = j;
            buf_puts(&line, shown(&o->m[j], ro.altnames));
            for (c = cols >= 0 ? 0 : -1; c < o->n; c++) {
                if (c >= 0 && !sel[cols][c]) continue;
                if (c >= 0) cell[cols] = c;
                buf_puts(&line, "\t");
                if (eval_cell(o, cube, cell, &v)) { put_value(&line, v, &ro); any = 1; }
                else buf_puts(&line, ro.missing ? ro.missing : "#Missing");
                if (c < 0) break;
            }
            buf_puts(&line, "\n");
            if (any || !ro.supmissing) buf_puts(out, line.p);
            buf_free(&line);
        }
    }
    cube_free(cube);
done:
    for (d = 0; d < o->ndims; d++) free(sel[d]);
    free(ro.missing);
}

static void clear_output(Session *s)
{
    free(s->out);
    s->out = NULL;
    s->outlen = s->outpos = 0;
}

JF(void, BeginReport)(JNIEnv *env, jobject self, jboolean resetDate, jboolean launchSpreadsheet)
{
    Err e = {0};
    (void)resetDate; (void)launchSpreadsheet;
    LOCK;
    Session *s = need_session(env, self, &e);
    if (s) { buf_free(&s->script); buf_put(&s->script, "", 0); clear_output(s); }
    UNLOCK;
    throw_err(env, &e, "BeginReport");
}

JF(void, SendString)(JNIEnv *env, jobject self, jstring jin)
{
    Err e = {0};
    char *in = jstr(env, jin);
    LOCK;
    Session *s = need_session(env, self, &e);
    if (s && in) buf_puts(&s->script, in);
    UNLOCK;
    free(in);
    throw_err(env, &e, "SendString");
}

JF(void, EndReport)(JNIEnv *env, jobject self)
{
    Err e = {0};
    LOCK;
    Session *s = need_session(env, self, &e);
    Outline *o = need_active(env, self, &e);
    if (s && o) {
        Buf out = {0};
        clear_output(s);
        run_report(o, s->script.p ? s->script.p : "", &out, &e);
        if (e.rc) buf_free(&out);
        else { s->out = out.p; s->outlen = out.n; }
    }
    if (s) buf_free(&s->script);
    UNLOCK;
    throw_err(env, &e, "EndReport");
}

/* the next chunk of report output (whole lines, about 4 KB), null when it is exhausted */
JF(jstring, GetString)(JNIEnv *env, jobject self)
{
    jstring r = NULL;
    LOCK;
    Session *s = get_session(env, self);
    if (s && s->out && s->outpos < s->outlen) {
        size_t st = s->outpos, k = st + 4096, len;
        char *chunk;
        if (k >= s->outlen) k = s->outlen;
        else {
            char *nl = memrchr(s->out + st, '\n', k - st);
            if (nl) k = (size_t)(nl - s->out) + 1;
            else { nl = memchr(s->out + k, '\n', s->outlen - k); k = nl ? (size_t)(nl - s->out) + 1 : s->outlen; }
        }
        len = k - st;
        chunk = strndup(s->out + st, len);
        s->outpos = k;
        r = mkstr(env, chunk);
        free(chunk);
    }
    UNLOCK;
    return r;
}

JF(void, GetStringVoid)(JNIEnv *env, jobject self)
{
    LOCK;
    Session *s = get_session(env, self);
    if (s) clear_output(s);
    UNLOCK;
}
