(benchmark NEQ016_size5
  :source { a benchmark of this project in the place of the one dp.Yices' main reads: five distinct elements, f maps each to the next and the last back to the first }
  :status sat
  :logic QF_UF
  :extrasorts (U)
  :extrafuns ((c1 U) (c2 U) (c3 U) (c4 U) (c5 U) (f U U))
  :formula (and (distinct c1 c2 c3 c4 c5)
                (= (f c1) c2) (= (f c2) c3) (= (f c3) c4) (= (f c4) c5) (= (f c5) c1))
)
